/*
 * Declares the operations on the video table: inserts and deletes of whole VideoEntity rows,
 * updates of a few columns of the row named by videoId, plain list reads, and LiveData reads that
 * screens can observe. Each LiveData variant takes a caller-built SupportSQLiteQuery, so filtering
 * and ordering come from the caller's SQL, not from this interface.
 */
package app.video.data;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import entity.VideoEntity;

import java.util.Collection;
import java.util.List;

/** Access to the `video` table of VideoStoreDatabase; VideoDaoImpl is its implementation. */
public interface VideoDao {
    long insertVideo(VideoEntity video);

    Long[] insertVideos(Collection<VideoEntity> videos);

    int updateVideo(VideoEntity video);

    int deleteVideo(VideoEntity video);

    int deleteVideos(Collection<VideoEntity> videos);

    /**
     * Title, display name and absolute path are passed together, so all three columns are written
     * in one update.
     */
    int updateTitleAndPath(long videoId, String videoTitle, String displayName, String absolutePath);

    int updateDocumentAndTitles(long videoId, String documentId, String videoUri, String videoTitle,
                                String displayName, String absolutePath);

    int updateMediaInfoById(long videoId, long duration, int width, int height, String thumbnailUri);

    int updatePrivateVideoPath(long videoId, String privateVideoPath);

    int updateFolderAndPaths(long videoId, String absolutePath, String privateVideoPath, String folderPath,
                             String folderName);

    int updateMediaStoreIdAndUri(long videoId, long mediaStoreId, String videoUri);

    int updatePlaybackTimeById(long videoId, long lastPlaybackTime, long lastWatchTime);

    /**
     * Sets the MediaStore id, its content URI and the paths in a single call, for a video whose
     * location changed.
     */
    int updateLocation(long videoId, long mediaStoreId, String videoUri, String absolutePath, String folderPath,
                       String privateVideoPath);

    int updateDocumentUriAndPrivatePath(long videoId, String documentId, String videoUri, String privatePath);

    int resetWatchTimeById(long videoId);

    int resetAllWatchTimes();

    List<VideoEntity> getVisibleVideos();

    List<VideoEntity> getUnindexedVideos();

    List<VideoEntity> getUnindexedInFolder(String folderPath);

    List<VideoEntity> getVideosUnderPath(String folderPath);

    List<VideoEntity> getVideosInFolder(String folderPath);

    List<VideoEntity> getRecentlyWatched(int limit);

    /** The row with this id, or null. */
    VideoEntity getVideo(long videoId);

    /** The rows of a caller's `SELECT * FROM video ...` query, read on the calling thread. */
    List<VideoEntity> queryVideos(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeLastWatched();

    /**
     * These observe methods share one signature; they differ only in the query the caller passes.
     */
    LiveData<List<VideoEntity>> observeVideoList(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeVideoListForQuery(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeVideoListSorted(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeVideoListByRange(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeVideoListByFolder(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeVideoListByName(SupportSQLiteQuery query);
}
