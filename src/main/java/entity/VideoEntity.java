/*
 * Holds one video's metadata together with app-side values (thumbnail, watch and playback times,
 * folder counts, private path) and passes it between components as a Parcelable. The two full
 * constructors differ only in which source id they fill, the media-store id or the document id,
 * and both leave the app-side values at their defaults for setters to fill. Two sets of accessors
 * reach the same fields, several under different names, so a write through one set is seen by the
 * other.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * One row of the `video` table (see VideoDaoImpl for the columns). A row with a non-empty
 * private video path is in the private folder; video_count and video_recent_added_count are
 * filled only by the folder-summary query. Equal by value.
 */
public class VideoEntity implements Parcelable {
    /**
     * Row id; both full constructors leave it 0, and only setVideoId or setId change it. Because
     * equals compares it, an entity with no id set differs from one that has it.
     */
    private long videoId;
    /**
     * Stays 0 unless the media-store constructor or a setter fills it; isMediaStore treats only
     * values above 0 as a media-store video.
     */
    private long videoMediaStoreId;
    /**
     * The media-store constructor passes null here; isDocument treats null and an empty id alike.
     */
    private String videoDocumentId;
    private String videoUri;
    private String videoPath;
    private String videoMimeType;
    private String videoDisplayName;
    private String videoTitle;
    private String videoExtension;
    private long videoSize;
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    private long dateCreated;
    /** Seconds, as MediaStore gives date_modified. */
    private long dateModified;
    private String folderName;
    private String folderPath;
    private String videoThumbnail;
    /**
     * The same field that isPrivate and setPrivate reach; parceled as an int.
     */
    private boolean recentAdded;
    /**
     * Also returned by getPrivateTime.
     */
    private long lastWatchTime;
    private int videoCount;
    private int videoRecentAddedCount;
    /**
     * Written by setLastPlaybackTime and setPlaybackPosition alike.
     */
    private long lastPlaybackTime;
    /**
     * Null from both full constructors; getPrivatePath hands out an empty string in its place, and
     * isLocal is false for both.
     */
    private String privateVideoPath;

    /**
     * Leaves every field at its default: numbers 0, strings null, the flag false.
     */
    public VideoEntity() {
    }

    /** A video of the media store. */
    public VideoEntity(long mediaStoreId, String uri, String path, String mimeType, String displayName, String title,
                       String extension, long size, long duration, int width, int height, long dateCreated,
                       long dateModified, String folderName, String folderPath, boolean recentAdded) {
        // Delegates to the document constructor with a null document id and then sets the
        // media-store id, so both ways of building share one assignment list; e.g. mediaStoreId 42
        // gives isMediaStore true and isDocument false.
        this(null, uri, path, mimeType, displayName, title, extension, size, duration, width, height, dateCreated,
                dateModified, folderName, folderPath, recentAdded);
        this.videoMediaStoreId = mediaStoreId;
    }

    /** A video of a document tree. */
    public VideoEntity(String documentId, String uri, String path, String mimeType, String displayName, String title,
                       String extension, long size, long duration, int width, int height, long dateCreated,
                       long dateModified, String folderName, String folderPath, boolean recentAdded) {
        // Sets no media-store id, so it stays 0 and isMediaStore is false; thumbnail, watch and
        // playback times, counts and private path keep their defaults.
        this.videoDocumentId = documentId;
        this.videoUri = uri;
        this.videoPath = path;
        this.videoMimeType = mimeType;
        this.videoDisplayName = displayName;
        this.videoTitle = title;
        this.videoExtension = extension;
        this.videoSize = size;
        this.videoDuration = duration;
        this.videoWidth = width;
        this.videoHeight = height;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.recentAdded = recentAdded;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a Parcel carries no field names, so adding,
     * removing or moving a field in one method without the other shifts every later value into the
     * wrong field.
     */
    protected VideoEntity(Parcel in) {
        videoId = in.readLong();
        videoMediaStoreId = in.readLong();
        videoDocumentId = in.readString();
        videoUri = in.readString();
        videoPath = in.readString();
        videoMimeType = in.readString();
        videoDisplayName = in.readString();
        videoTitle = in.readString();
        videoExtension = in.readString();
        videoSize = in.readLong();
        videoDuration = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        dateCreated = in.readLong();
        dateModified = in.readLong();
        folderName = in.readString();
        folderPath = in.readString();
        videoThumbnail = in.readString();
        // recentAdded travels as an int; any non-zero value reads back as true.
        recentAdded = in.readInt() != 0;
        lastWatchTime = in.readLong();
        videoCount = in.readInt();
        videoRecentAddedCount = in.readInt();
        lastPlaybackTime = in.readLong();
        privateVideoPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 24 fields, so an instance read back through CREATOR compares equal to this
        // one.
        dest.writeLong(videoId);
        dest.writeLong(videoMediaStoreId);
        dest.writeString(videoDocumentId);
        dest.writeString(videoUri);
        dest.writeString(videoPath);
        dest.writeString(videoMimeType);
        dest.writeString(videoDisplayName);
        dest.writeString(videoTitle);
        dest.writeString(videoExtension);
        dest.writeLong(videoSize);
        dest.writeLong(videoDuration);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeLong(dateCreated);
        dest.writeLong(dateModified);
        dest.writeString(folderName);
        dest.writeString(folderPath);
        dest.writeString(videoThumbnail);
        dest.writeInt(recentAdded ? 1 : 0);
        dest.writeLong(lastWatchTime);
        dest.writeInt(videoCount);
        dest.writeInt(videoRecentAddedCount);
        dest.writeLong(lastPlaybackTime);
        dest.writeString(privateVideoPath);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcel looks up this public static field by name to rebuild instances, e.g. from Intent
     * extras or a Bundle.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoEntity)) return false;
        VideoEntity v = (VideoEntity) o;
        // Every field takes part, the app-side times and counts too: two entities for one file,
        // one with lastPlaybackTime 0 and one with 5000, are not equal.
        return videoId == v.videoId && videoMediaStoreId == v.videoMediaStoreId && videoSize == v.videoSize
                && videoDuration == v.videoDuration && videoWidth == v.videoWidth && videoHeight == v.videoHeight
                && dateCreated == v.dateCreated && dateModified == v.dateModified && recentAdded == v.recentAdded
                && lastWatchTime == v.lastWatchTime && videoCount == v.videoCount
                && videoRecentAddedCount == v.videoRecentAddedCount && lastPlaybackTime == v.lastPlaybackTime
                && Objects.equals(videoDocumentId, v.videoDocumentId) && Objects.equals(videoUri, v.videoUri)
                && Objects.equals(videoPath, v.videoPath) && Objects.equals(videoMimeType, v.videoMimeType)
                && Objects.equals(videoDisplayName, v.videoDisplayName) && Objects.equals(videoTitle, v.videoTitle)
                && Objects.equals(videoExtension, v.videoExtension) && Objects.equals(folderName, v.folderName)
                && Objects.equals(folderPath, v.folderPath) && Objects.equals(videoThumbnail, v.videoThumbnail)
                && Objects.equals(privateVideoPath, v.privateVideoPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same 24 fields equals compares, so equal entities get equal hashes; changing
        // any of them on an entity held in a HashSet or used as a HashMap key leaves it stored
        // under its old hash.
        return Objects.hash(videoId, videoMediaStoreId, videoDocumentId, videoUri, videoPath, videoMimeType,
                videoDisplayName, videoTitle, videoExtension, videoSize, videoDuration, videoWidth, videoHeight,
                dateCreated, dateModified, folderName, folderPath, videoThumbnail, recentAdded, lastWatchTime,
                videoCount, videoRecentAddedCount, lastPlaybackTime, privateVideoPath);
    }

    public long getVideoId() { return videoId; }
    public void setVideoId(long videoId) { this.videoId = videoId; }
    public long getVideoMediaStoreId() { return videoMediaStoreId; }
    public void setVideoMediaStoreId(long videoMediaStoreId) { this.videoMediaStoreId = videoMediaStoreId; }
    public String getVideoDocumentId() { return videoDocumentId; }
    public void setVideoDocumentId(String videoDocumentId) { this.videoDocumentId = videoDocumentId; }
    public String getVideoUri() { return videoUri; }
    public void setVideoUri(String videoUri) { this.videoUri = videoUri; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getVideoMimeType() { return videoMimeType; }
    public void setVideoMimeType(String videoMimeType) { this.videoMimeType = videoMimeType; }
    public String getVideoDisplayName() { return videoDisplayName; }
    public void setVideoDisplayName(String videoDisplayName) { this.videoDisplayName = videoDisplayName; }
    public String getVideoTitle() { return videoTitle; }
    public void setVideoTitle(String videoTitle) { this.videoTitle = videoTitle; }
    public String getVideoExtension() { return videoExtension; }
    public void setVideoExtension(String videoExtension) { this.videoExtension = videoExtension; }
    public long getVideoSize() { return videoSize; }
    public void setVideoSize(long videoSize) { this.videoSize = videoSize; }
    public long getVideoDuration() { return videoDuration; }
    public void setVideoDuration(long videoDuration) { this.videoDuration = videoDuration; }
    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public long getDateCreated() { return dateCreated; }
    public void setDateCreated(long dateCreated) { this.dateCreated = dateCreated; }
    public long getDateModified() { return dateModified; }
    public void setDateModified(long dateModified) { this.dateModified = dateModified; }
    public String getFolderName() { return folderName; }
    public void setFolderName(String folderName) { this.folderName = folderName; }
    public String getFolderPath() { return folderPath; }
    public void setFolderPath(String folderPath) { this.folderPath = folderPath; }
    public String getVideoThumbnail() { return videoThumbnail; }
    public void setVideoThumbnail(String videoThumbnail) { this.videoThumbnail = videoThumbnail; }
    public boolean isRecentAdded() { return recentAdded; }
    public void setRecentAdded(boolean recentAdded) { this.recentAdded = recentAdded; }
    public long getLastWatchTime() { return lastWatchTime; }
    public void setLastWatchTime(long lastWatchTime) { this.lastWatchTime = lastWatchTime; }
    public int getVideoCount() { return videoCount; }
    public void setVideoCount(int videoCount) { this.videoCount = videoCount; }
    public int getVideoRecentAddedCount() { return videoRecentAddedCount; }
    public void setVideoRecentAddedCount(int videoRecentAddedCount) { this.videoRecentAddedCount = videoRecentAddedCount; }
    public long getLastPlaybackTime() { return lastPlaybackTime; }
    public void setLastPlaybackTime(long lastPlaybackTime) { this.lastPlaybackTime = lastPlaybackTime; }
    public String getPrivateVideoPath() { return privateVideoPath; }
    public void setPrivateVideoPath(String privateVideoPath) { this.privateVideoPath = privateVideoPath; }

    // The names the store's other files read the same columns by.
    public long getId() { return videoId; }
    /**
     * setId and setVideoId write the same field.
     */
    public void setId(long id) { this.videoId = id; }
    public long getMediaId() { return videoMediaStoreId; }
    public String getUriString() { return videoUri; }
    public String getPath() { return videoPath; }
    /**
     * False for both null and an empty path, through TextUtils.isEmpty.
     */
    public boolean hasPath() { return !TextUtils.isEmpty(videoPath); }
    public void setPath(String path) { this.videoPath = path; }
    public String getMimeType() { return videoMimeType; }
    public String getDisplayName() { return videoDisplayName; }
    public void setDisplayName(String displayName) { this.videoDisplayName = displayName; }
    public String getTitle() { return videoTitle; }
    public void setTitle(String title) { this.videoTitle = title; }
    public String getExtension() { return videoExtension; }
    public long getSize() { return videoSize; }
    public long getDuration() { return videoDuration; }
    public void setDuration(long duration) { this.videoDuration = duration; }
    public int getWidth() { return videoWidth; }
    public void setWidth(int width) { this.videoWidth = width; }
    public int getHeight() { return videoHeight; }
    public void setHeight(int height) { this.videoHeight = height; }
    /**
     * getDateAdded and setDateAdded read and write dateModified, so they give the same seconds
     * value as getDateModified; dateCreated is not involved.
     */
    public long getDateAdded() { return dateModified; }
    public void setDateAdded(long dateAdded) { this.dateModified = dateAdded; }
    // These files open the thumbnail and private paths as files without a null check: "" for none.
    public String getThumbnail() { return videoThumbnail == null ? "" : videoThumbnail; }
    public void setThumbnail(String thumbnail) { this.videoThumbnail = thumbnail; }
    /**
     * Same result as getThumbnail: the stored path, or an empty string when none is set.
     */
    public String getThumbnailPath() { return getThumbnail(); }
    public String getPrivatePath() { return privateVideoPath == null ? "" : privateVideoPath; }
    /**
     * Writes lastPlaybackTime, which getLastPlaybackTime reads back.
     */
    public void setPlaybackPosition(long position) { this.lastPlaybackTime = position; }
    /** The recently-added flag. */
    public boolean isPrivate() { return recentAdded; }
    /**
     * Writes recentAdded, so it changes what isRecentAdded returns too.
     */
    public void setPrivate(boolean recentAdded) { this.recentAdded = recentAdded; }
    /**
     * Returns lastWatchTime, the value getLastWatchTime returns.
     */
    public long getPrivateTime() { return lastWatchTime; }

    /**
     * Only ids above 0 count: the 0 left by the document or no-arg constructor gives false.
     */
    public boolean isMediaStore() { return videoMediaStoreId > 0; }
    /**
     * The media-store constructor stores null here, so its entities give false unless a document
     * id is set later.
     */
    public boolean isDocument() { return !TextUtils.isEmpty(videoDocumentId); }
    /** A video in the app's private folder, known only to the app's database. */
    public boolean isLocal() { return !TextUtils.isEmpty(privateVideoPath); }
}
