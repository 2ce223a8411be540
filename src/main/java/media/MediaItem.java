package media;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileDescriptor;
import java.util.HashMap;

/**
 * A source for the player engines: a path or URL (data), or a URI. The engines try data first.
 * Parcelling keeps title, data, URI, duration and headers; the descriptors are not parcelled.
 */
public class MediaItem implements Parcelable {

    private String title;
    private String data;
    private Uri uri;
    private int duration;
    private HashMap<String, String> headers;
    private FileDescriptor fileDescriptor;
    private AssetFileDescriptor assetFileDescriptor;

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        title = in.readString();
        data = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        duration = in.readInt();
        headers = (HashMap<String, String>) in.readSerializable();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The data string read as a file path.
     */
    public String getPath() {
        return data;
    }

    /**
     * The data string read as a URL.
     */
    public String getUrl() {
        return data;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Request headers for a network source; null when there are none.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public AssetFileDescriptor getAssetFileDescriptor() {
        return assetFileDescriptor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(data);
        dest.writeParcelable(uri, flags);
        dest.writeInt(duration);
        dest.writeSerializable(headers);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
