/*
 * Holds one feature text and writes it to a Parcel, and reads it back, as a single string.
 */
package params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the features list on the purchase screens.
 */
public class IabFeature implements Parcelable {
    private final String text;

    public IabFeature(String text) {
        this.text = text;
    }

    /**
     * Reads back exactly what writeToParcel wrote: one string, possibly null.
     */
    protected IabFeature(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<IabFeature> CREATOR = new Creator<IabFeature>() {
        @Override
        public IabFeature createFromParcel(Parcel in) {
            return new IabFeature(in);
        }

        @Override
        public IabFeature[] newArray(int size) {
            return new IabFeature[size];
        }
    };
}
