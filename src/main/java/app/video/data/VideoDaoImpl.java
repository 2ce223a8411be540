/*
 * Gives Room access to the video table in both directions: it binds VideoEntity fields into SQL
 * parameters for insert, update and delete, and it copies cursor rows back into VideoEntity
 * objects. The constructor builds every entity adapter and shared statement once against the given
 * RoomDatabase. Each write method then acquires its statement, binds arguments in placeholder
 * order, runs it inside its own transaction and releases it in a finally block. Read methods
 * either take a caller-built query and map its rows through the lenient readVideo, or run a fixed
 * SELECT * and require every column by name. The LiveData methods track the "video" table, so any
 * committed change to it makes their active observers run the query again.
 */
package app.video.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.VideoEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One instance owns one RoomDatabase and the writers compiled against it, and all of these are
 * kept for the object's lifetime. Each blocking method calls Room's assertNotSuspendingTransaction
 * before using the database, either directly or through queryVideos. The LiveData methods leave
 * the query work to Room's background executor instead.
 */
public final class VideoDaoImpl implements VideoDao {
    /**
     * Every adapter, shared statement, pooled query, cursor and transaction in this class goes
     * through this one database, so a transaction begun here covers only statements run on it.
     */
    private final RoomDatabase database;
    /**
     * Writes a whole VideoEntity with INSERT OR REPLACE for insertVideo and insertVideos.
     * Inserting an entity whose key already exists therefore replaces that row instead of failing
     * with a constraint error.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Deletes by key alone. Its binder sets only video_id, so every other field of an entity
     * passed to deleteVideo or deleteVideos has no effect on which row goes.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Rewrites all 24 columns of the row whose video_id equals the entity's id, for updateVideo. A
     * row that does not exist is not created.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Each SharedSQLiteStatement below compiles its SQL on first use and lends out one reusable
     * compiled statement through acquire. When another caller already holds that shared one,
     * acquire compiles a separate statement. Callers must bind every placeholder after acquire,
     * because arguments from the last use may still be bound, and must call release when done. The
     * update methods below do this in finally.
     */
    private final SharedSQLiteStatement updateTitlePath;
    private final SharedSQLiteStatement updateDocumentTitle;
    private final SharedSQLiteStatement updateMediaInfo;
    private final SharedSQLiteStatement updatePrivatePath;
    private final SharedSQLiteStatement updatePathsAndFolder;
    private final SharedSQLiteStatement updateMediaStoreId;
    private final SharedSQLiteStatement updateMediaStoreIdUri;
    private final SharedSQLiteStatement updatePlaybackTime;
    private final SharedSQLiteStatement updateLocationPaths;
    private final SharedSQLiteStatement updateDocumentPrivate;
    private final SharedSQLiteStatement updateWatchTime;
    private final SharedSQLiteStatement resetWatchTime;
    /**
     * Has no WHERE clause, so it touches every row, including rows with a private path.
     * resetAllWatchTimes is its only user here.
     */
    private final SharedSQLiteStatement resetAllWatchTimes;

    /**
     * Sets up three entity adapters and thirteen shared statements. Their SQL strings are supplied
     * through createQuery and compiled on first acquire, so nothing is sent to the database while
     * the constructor runs.
     */
    public VideoDaoImpl(final RoomDatabase database) {
        this.database = database;

        // The insert adapter's createQuery and bind together decide what insertVideo and
        // insertVideos write. The column list and the binder must change in step.
        insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `video` (`video_id`,`video_media_store_id`,`video_document_id`,`video_uri`,`video_path`,`video_mime_type`,`video_display_name`,`video_title`,`video_extension`,`video_size`,`video_duration`,`video_width`,`video_height`,`date_created`,`date_modified`,`folder_name`,`folder_path`,`video_thumbnail`,`recent_added`,`last_watch_time`,`video_count`,`video_recent_added_count`,`last_playback_time`,`private_video_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Room calls this once per entity with the shared insert statement. Every index from 1
            // to 24 is rebound on each call, so no value from the previous entity can leak into
            // the next row. The cast assumes only VideoEntity objects are passed in.
            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final Object entity) {
                bindValues(statement, (VideoEntity) entity);
            }

            // Maps each getter to its placeholder. Nullable strings become SQL NULL rather than
            // the text "null". Numeric getters go through bindLong, so the int fields such as
            // width, height and the two counts widen to 64 bits without loss.
            public void bindValues(final SupportSQLiteStatement statement, final VideoEntity video) {
                // Index 1 feeds nullif(?, 0) in the SQL above, so an id of 0 here means a new row
                // rather than the row whose key is 0.
                statement.bindLong(1, video.getVideoId());
                statement.bindLong(2, video.getVideoMediaStoreId());
                // The null test is needed because bindString rejects a null value on Android's
                // SQLite statements. Every nullable text column below repeats the same two-branch
                // pattern.
                if (video.getVideoDocumentId() == null) statement.bindNull(3);
                else statement.bindString(3, video.getVideoDocumentId());
                if (video.getVideoUri() == null) statement.bindNull(4);
                else statement.bindString(4, video.getVideoUri());
                if (video.getVideoPath() == null) statement.bindNull(5);
                else statement.bindString(5, video.getVideoPath());
                if (video.getVideoMimeType() == null) statement.bindNull(6);
                else statement.bindString(6, video.getVideoMimeType());
                if (video.getVideoDisplayName() == null) statement.bindNull(7);
                else statement.bindString(7, video.getVideoDisplayName());
                if (video.getVideoTitle() == null) statement.bindNull(8);
                else statement.bindString(8, video.getVideoTitle());
                if (video.getVideoExtension() == null) statement.bindNull(9);
                else statement.bindString(9, video.getVideoExtension());
                // Indexes 10 to 15 take primitive values through bindLong, so these columns always
                // receive an integer from this binder and never NULL.
                statement.bindLong(10, video.getVideoSize());
                statement.bindLong(11, video.getVideoDuration());
                statement.bindLong(12, video.getVideoWidth());
                statement.bindLong(13, video.getVideoHeight());
                statement.bindLong(14, video.getDateCreated());
                statement.bindLong(15, video.getDateModified());
                if (video.getFolderName() == null) statement.bindNull(16);
                else statement.bindString(16, video.getFolderName());
                if (video.getFolderPath() == null) statement.bindNull(17);
                else statement.bindString(17, video.getFolderPath());
                if (video.getVideoThumbnail() == null) statement.bindNull(18);
                else statement.bindString(18, video.getVideoThumbnail());
                // SQLite has no boolean type, so recent_added is stored as 1 for true and 0 for
                // false. The readers in this class turn any nonzero value back into true.
                int tmp = video.isRecentAdded() ? 1 : 0;
                statement.bindLong(19, (long) tmp);
                statement.bindLong(20, video.getLastWatchTime());
                statement.bindLong(21, video.getVideoCount());
                statement.bindLong(22, video.getVideoRecentAddedCount());
                statement.bindLong(23, video.getLastPlaybackTime());
                // Index 24 is the last placeholder. Adding a column means extending this SQL, this
                // binder, the update adapter and every reader together, with indexes kept aligned.
                if (video.getPrivateVideoPath() == null) statement.bindNull(24);
                else statement.bindString(24, video.getPrivateVideoPath());
            }
        };

        // Built on the same update-or-delete adapter base as the updater, whose handle methods
        // report how many rows each statement changed.
        deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Only the key takes part. An entity whose id is 0, or an id not in the table,
                // deletes nothing and adds 0 to the count that deleteVideo or deleteVideos
                // returns.
                return "DELETE FROM `video` WHERE `video_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final Object entity) {
                bindValues(statement, (VideoEntity) entity);
            }

            public void bindValues(final SupportSQLiteStatement statement, final VideoEntity video) {
                statement.bindLong(1, video.getVideoId());
            }
        };

        // The update adapter works like the insert adapter but targets an existing row. Its result
        // count is what updateVideo returns.
        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            public String createQuery() {
                // SET writes every column, including video_id itself. The WHERE clause matches
                // that same id, so this statement never changes a row's key. OR ABORT means a
                // constraint violation stops this statement, undoes its change and surfaces as an
                // exception in updateVideo.
                return "UPDATE OR ABORT `video` SET `video_id` = ?,`video_media_store_id` = ?,`video_document_id` = ?,`video_uri` = ?,`video_path` = ?,`video_mime_type` = ?,`video_display_name` = ?,`video_title` = ?,`video_extension` = ?,`video_size` = ?,`video_duration` = ?,`video_width` = ?,`video_height` = ?,`date_created` = ?,`date_modified` = ?,`folder_name` = ?,`folder_path` = ?,`video_thumbnail` = ?,`recent_added` = ?,`last_watch_time` = ?,`video_count` = ?,`video_recent_added_count` = ?,`last_playback_time` = ?,`private_video_path` = ? WHERE `video_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final Object entity) {
                bindValues(statement, (VideoEntity) entity);
            }

            public void bindValues(final SupportSQLiteStatement statement, final VideoEntity video) {
                // Index 1 overwrites video_id with the same value that index 25 matches on.
                // Changing one without the other would move the row to a new key.
                statement.bindLong(1, video.getVideoId());
                statement.bindLong(2, video.getVideoMediaStoreId());
                // Indexes 2 to 24 mirror the insert binder line for line. A change to either
                // binder must be copied into the other, or inserts and updates will store
                // different values for the same entity.
                if (video.getVideoDocumentId() == null) statement.bindNull(3);
                else statement.bindString(3, video.getVideoDocumentId());
                if (video.getVideoUri() == null) statement.bindNull(4);
                else statement.bindString(4, video.getVideoUri());
                if (video.getVideoPath() == null) statement.bindNull(5);
                else statement.bindString(5, video.getVideoPath());
                if (video.getVideoMimeType() == null) statement.bindNull(6);
                else statement.bindString(6, video.getVideoMimeType());
                if (video.getVideoDisplayName() == null) statement.bindNull(7);
                else statement.bindString(7, video.getVideoDisplayName());
                if (video.getVideoTitle() == null) statement.bindNull(8);
                else statement.bindString(8, video.getVideoTitle());
                if (video.getVideoExtension() == null) statement.bindNull(9);
                else statement.bindString(9, video.getVideoExtension());
                statement.bindLong(10, video.getVideoSize());
                statement.bindLong(11, video.getVideoDuration());
                statement.bindLong(12, video.getVideoWidth());
                statement.bindLong(13, video.getVideoHeight());
                statement.bindLong(14, video.getDateCreated());
                statement.bindLong(15, video.getDateModified());
                if (video.getFolderName() == null) statement.bindNull(16);
                else statement.bindString(16, video.getFolderName());
                if (video.getFolderPath() == null) statement.bindNull(17);
                else statement.bindString(17, video.getFolderPath());
                if (video.getVideoThumbnail() == null) statement.bindNull(18);
                else statement.bindString(18, video.getVideoThumbnail());
                int tmp = video.isRecentAdded() ? 1 : 0;
                statement.bindLong(19, (long) tmp);
                statement.bindLong(20, video.getLastWatchTime());
                statement.bindLong(21, video.getVideoCount());
                statement.bindLong(22, video.getVideoRecentAddedCount());
                statement.bindLong(23, video.getLastPlaybackTime());
                if (video.getPrivateVideoPath() == null) statement.bindNull(24);
                else statement.bindString(24, video.getPrivateVideoPath());
                // Index 25 rebinds the id for the WHERE clause, so an entity whose id is 0 or
                // unknown matches no row and the update reports 0.
                statement.bindLong(25, video.getVideoId());
            }
        };
        // Renames a video by writing title, display name and path together in one statement, for
        // updateTitleAndPath. The document id and uri stay as they were.
        updateTitlePath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_title = ?, video_display_name = ?, video_path = ? WHERE video_id = ?";
            }
        };
        // Does what updateTitlePath does and also replaces the document id and the uri.
        // updateDocumentAndTitles binds its arguments in this column order, with the id last at
        // index 6.
        updateDocumentTitle = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_document_id = ?, video_uri = ?, video_title = ?, video_display_name = ?, video_path = ? WHERE video_id = ?";
            }
        };
        // Stores values taken from the media itself: duration, width, height and a thumbnail
        // string, for updateMediaInfoById. Every other column, including size, is left as it was.
        updateMediaInfo = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_duration = ?, video_width = ?, video_height = ?, video_thumbnail = ? WHERE video_id = ?";
            }
        };
        // Touches only private_video_path. Binding NULL through updatePrivateVideoPath makes the
        // row pass the "IS NULL OR == ''" filters, so the list queries return it again.
        updatePrivatePath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET private_video_path = ? WHERE video_id = ?";
            }
        };
        // Moves one video's path, private path, folder path and folder name in a single statement,
        // for updateFolderAndPaths. Because it also sets folder_name, it is the statement to use
        // when the folder changes.
        updatePathsAndFolder = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_path = ?, private_video_path = ?, folder_path = ?, folder_name = ? WHERE video_id = ?";
            }
        };
        // Sets only video_media_store_id for one row. A nonzero value takes the row out of
        // getUnindexedVideos and getUnindexedInFolder, because both select rows whose id is NULL
        // or 0.
        updateMediaStoreId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_media_store_id = ? WHERE video_id = ?";
            }
        };
        // Pairs the media store id with its content uri so the two are never out of step, for
        // updateMediaStoreIdAndUri. A nonzero id also takes the row out of both unindexed queries.
        updateMediaStoreIdUri = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_media_store_id = ?, video_uri = ? WHERE video_id = ?";
            }
        };
        // Besides storing both times, it forces recent_added to 0. Recording a playback through
        // updatePlaybackTimeById therefore always clears the row's recent flag as well.
        updatePlaybackTime = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET last_playback_time = ?, last_watch_time = ?, recent_added = 0 WHERE video_id = ?";
            }
        };
        // Relocates a row in one statement: media store id, uri, path, folder path and private
        // path. folder_name is not in this list and keeps its old value, unlike in
        // updatePathsAndFolder.
        updateLocationPaths = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_media_store_id = ?, video_uri = ?, video_path = ?, folder_path = ?, private_video_path = ? WHERE video_id = ?";
            }
        };
        // Gives a row a new document id, uri and private path at once, for
        // updateDocumentUriAndPrivatePath. A non-empty private path hides the row from the list
        // queries that filter on that column.
        updateDocumentPrivate = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET video_document_id = ?, video_uri = ?, private_video_path = ? WHERE video_id = ?";
            }
        };
        // Sets last_watch_time for one row without touching the playback position or recent_added,
        // unlike updatePlaybackTime, which changes all three.
        updateWatchTime = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET last_watch_time=? WHERE video_id=?";
            }
        };
        // Zeroes one row's last_watch_time, for resetWatchTimeById. This drops the row from
        // getRecentlyWatched, which only keeps values above 0.
        resetWatchTime = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET last_watch_time = 0 WHERE video_id=?";
            }
        };
        // After this runs, getRecentlyWatched returns nothing. The MAX in observeLastWatched also
        // becomes 0, so that query then matches every non-private row.
        resetAllWatchTimes = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video SET last_watch_time = 0";
            }
        };
    }

    /**
     * Looks up one row by key through queryVideos, which runs the pooled query and maps rows with
     * readVideo. It returns null when no row has this id and the first mapped row otherwise. The
     * pooled RoomSQLiteQuery is released in finally after queryVideos has closed its cursor, so it
     * goes back to Room's pool even when mapping throws.
     */
    @Override
    public VideoEntity getVideo(final long videoId) {
        // acquire takes a query object from Room's shared pool that holds one argument slot. It
        // must not be touched after release, because the pool may hand it to another caller.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video WHERE video_id = ?", 1);
        _statement.bindLong(1, videoId);
        try {
            final List<VideoEntity> _result = queryVideos(_statement);
            // An empty list means the id is unknown, and that is reported as null rather than as
            // an exception, so callers must check for null.
            return _result.isEmpty() ? null : _result.get(0);
        } finally {
            _statement.release();
        }
    }

    /**
     * Runs a caller-built query on the calling thread and maps every row through readVideo.
     * Projections that leave out columns therefore still work, and the missing fields keep their
     * defaults. The caller keeps ownership of the query, which is not released here; that is why
     * getVideo releases its own. The cursor is closed in finally, even when a row fails to map.
     */
    @Override
    public List<VideoEntity> queryVideos(final SupportSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor into memory first, and the null signal means
        // the query cannot be cancelled once started.
        final Cursor _cursor = DBUtil.query(database, query, false, null);
        try {
            // getCount makes the cursor count its rows. The list is sized to that count, so it
            // does not grow while being filled.
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readVideo(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    // Reads the current row; columns absent from the query's projection are left unset.
    private VideoEntity readVideo(final android.database.Cursor cursor) {
        // The column indexes are looked up by name on every call, so once per row. That lets the
        // same method read cursors from any of the caller-built queries in this class, whatever
        // their column order. getColumnIndex gives -1 for a column the cursor lacks.
        int _cursorIndexOfVideoId;
        _cursorIndexOfVideoId = CursorUtil.getColumnIndex(cursor, "video_id");
        int _cursorIndexOfVideoMediaStoreId;
        _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndex(cursor, "video_media_store_id");
        int _cursorIndexOfVideoDocumentId;
        _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndex(cursor, "video_document_id");
        int _cursorIndexOfVideoUri;
        _cursorIndexOfVideoUri = CursorUtil.getColumnIndex(cursor, "video_uri");
        int _cursorIndexOfVideoPath;
        _cursorIndexOfVideoPath = CursorUtil.getColumnIndex(cursor, "video_path");
        int _cursorIndexOfVideoMimeType;
        _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndex(cursor, "video_mime_type");
        int _cursorIndexOfVideoDisplayName;
        _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndex(cursor, "video_display_name");
        int _cursorIndexOfVideoTitle;
        _cursorIndexOfVideoTitle = CursorUtil.getColumnIndex(cursor, "video_title");
        int _cursorIndexOfVideoExtension;
        _cursorIndexOfVideoExtension = CursorUtil.getColumnIndex(cursor, "video_extension");
        int _cursorIndexOfVideoSize;
        _cursorIndexOfVideoSize = CursorUtil.getColumnIndex(cursor, "video_size");
        int _cursorIndexOfVideoDuration;
        _cursorIndexOfVideoDuration = CursorUtil.getColumnIndex(cursor, "video_duration");
        int _cursorIndexOfVideoWidth;
        _cursorIndexOfVideoWidth = CursorUtil.getColumnIndex(cursor, "video_width");
        int _cursorIndexOfVideoHeight;
        _cursorIndexOfVideoHeight = CursorUtil.getColumnIndex(cursor, "video_height");
        int _cursorIndexOfDateCreated;
        _cursorIndexOfDateCreated = CursorUtil.getColumnIndex(cursor, "date_created");
        int _cursorIndexOfDateModified;
        _cursorIndexOfDateModified = CursorUtil.getColumnIndex(cursor, "date_modified");
        int _cursorIndexOfFolderName;
        _cursorIndexOfFolderName = CursorUtil.getColumnIndex(cursor, "folder_name");
        int _cursorIndexOfFolderPath;
        _cursorIndexOfFolderPath = CursorUtil.getColumnIndex(cursor, "folder_path");
        int _cursorIndexOfVideoThumbnail;
        _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndex(cursor, "video_thumbnail");
        int _cursorIndexOfRecentAdded;
        _cursorIndexOfRecentAdded = CursorUtil.getColumnIndex(cursor, "recent_added");
        int _cursorIndexOfLastWatchTime;
        _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndex(cursor, "last_watch_time");
        int _cursorIndexOfVideoCount;
        _cursorIndexOfVideoCount = CursorUtil.getColumnIndex(cursor, "video_count");
        int _cursorIndexOfVideoRecentAddedCount;
        _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndex(cursor, "video_recent_added_count");
        int _cursorIndexOfLastPlaybackTime;
        _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndex(cursor, "last_playback_time");
        int _cursorIndexOfPrivateVideoPath;
        _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndex(cursor, "private_video_path");
        final VideoEntity _entity;
        _entity = new VideoEntity();
        // Only the two key-like longs and the numeric columns skip isNull. A NULL there is read
        // straight through getLong or getInt instead of being mapped to null.
        if (_cursorIndexOfVideoId != -1) {
            _entity.setVideoId(cursor.getLong(_cursorIndexOfVideoId));
        }
        if (_cursorIndexOfVideoMediaStoreId != -1) {
            _entity.setVideoMediaStoreId(cursor.getLong(_cursorIndexOfVideoMediaStoreId));
        }
        final String _tmpVideoDocumentId;
        if (_cursorIndexOfVideoDocumentId != -1) {
            // Nullable text columns test isNull before reading, so a SQL NULL becomes Java null.
            // The same two-step read is used for every string column below.
            _tmpVideoDocumentId = cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : cursor.getString(_cursorIndexOfVideoDocumentId);
            _entity.setVideoDocumentId(_tmpVideoDocumentId);
        }
        final String _tmpVideoUri;
        if (_cursorIndexOfVideoUri != -1) {
            _tmpVideoUri = cursor.isNull(_cursorIndexOfVideoUri) ? null : cursor.getString(_cursorIndexOfVideoUri);
            _entity.setVideoUri(_tmpVideoUri);
        }
        final String _tmpVideoPath;
        if (_cursorIndexOfVideoPath != -1) {
            _tmpVideoPath = cursor.isNull(_cursorIndexOfVideoPath) ? null : cursor.getString(_cursorIndexOfVideoPath);
            _entity.setVideoPath(_tmpVideoPath);
        }
        final String _tmpVideoMimeType;
        if (_cursorIndexOfVideoMimeType != -1) {
            _tmpVideoMimeType = cursor.isNull(_cursorIndexOfVideoMimeType) ? null : cursor.getString(_cursorIndexOfVideoMimeType);
            _entity.setVideoMimeType(_tmpVideoMimeType);
        }
        final String _tmpDisplayName;
        if (_cursorIndexOfVideoDisplayName != -1) {
            _tmpDisplayName = cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : cursor.getString(_cursorIndexOfVideoDisplayName);
            _entity.setVideoDisplayName(_tmpDisplayName);
        }
        final String _tmpVideoTitle;
        if (_cursorIndexOfVideoTitle != -1) {
            _tmpVideoTitle = cursor.isNull(_cursorIndexOfVideoTitle) ? null : cursor.getString(_cursorIndexOfVideoTitle);
            _entity.setVideoTitle(_tmpVideoTitle);
        }
        final String _tmpVideoExtension;
        if (_cursorIndexOfVideoExtension != -1) {
            _tmpVideoExtension = cursor.isNull(_cursorIndexOfVideoExtension) ? null : cursor.getString(_cursorIndexOfVideoExtension);
            _entity.setVideoExtension(_tmpVideoExtension);
        }
        final long _tmpSize;
        if (_cursorIndexOfVideoSize != -1) {
            _tmpSize = cursor.getLong(_cursorIndexOfVideoSize);
            _entity.setVideoSize(_tmpSize);
        }
        final long _tmpDuration;
        if (_cursorIndexOfVideoDuration != -1) {
            _tmpDuration = cursor.getLong(_cursorIndexOfVideoDuration);
            _entity.setVideoDuration(_tmpDuration);
        }
        final int _tmpWidth;
        if (_cursorIndexOfVideoWidth != -1) {
            // Width and height are read with getInt because the writers bound them from int
            // getters, so a value written by this class reads back unchanged.
            _tmpWidth = cursor.getInt(_cursorIndexOfVideoWidth);
            _entity.setVideoWidth(_tmpWidth);
        }
        final int _tmpHeight;
        if (_cursorIndexOfVideoHeight != -1) {
            _tmpHeight = cursor.getInt(_cursorIndexOfVideoHeight);
            _entity.setVideoHeight(_tmpHeight);
        }
        final long _tmpSystemDate;
        if (_cursorIndexOfDateCreated != -1) {
            _tmpSystemDate = cursor.getLong(_cursorIndexOfDateCreated);
            _entity.setDateCreated(_tmpSystemDate);
        }
        final long _tmpDateModified;
        if (_cursorIndexOfDateModified != -1) {
            _tmpDateModified = cursor.getLong(_cursorIndexOfDateModified);
            _entity.setDateModified(_tmpDateModified);
        }
        final String _tmpFolderName;
        if (_cursorIndexOfFolderName != -1) {
            _tmpFolderName = cursor.isNull(_cursorIndexOfFolderName) ? null : cursor.getString(_cursorIndexOfFolderName);
            _entity.setFolderName(_tmpFolderName);
        }
        final String _tmpFolderPath;
        if (_cursorIndexOfFolderPath != -1) {
            _tmpFolderPath = cursor.isNull(_cursorIndexOfFolderPath) ? null : cursor.getString(_cursorIndexOfFolderPath);
            _entity.setFolderPath(_tmpFolderPath);
        }
        final String _tmpVideoThumbnail;
        if (_cursorIndexOfVideoThumbnail != -1) {
            _tmpVideoThumbnail = cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : cursor.getString(_cursorIndexOfVideoThumbnail);
            _entity.setVideoThumbnail(_tmpVideoThumbnail);
        }
        final boolean _tmpRecentAdded;
        if (_cursorIndexOfRecentAdded != -1) {
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfRecentAdded);
            // Any nonzero integer counts as true. A 1 written by either binder reads back as true,
            // and a 0 written by updatePlaybackTime reads back as false.
            _tmpRecentAdded = _tmp != 0;
            _entity.setRecentAdded(_tmpRecentAdded);
        }
        final long _tmpLastWatchTime;
        if (_cursorIndexOfLastWatchTime != -1) {
            _tmpLastWatchTime = cursor.getLong(_cursorIndexOfLastWatchTime);
            _entity.setLastWatchTime(_tmpLastWatchTime);
        }
        final int _tmpMediaFolderTotalVideoSum;
        if (_cursorIndexOfVideoCount != -1) {
            _tmpMediaFolderTotalVideoSum = cursor.getInt(_cursorIndexOfVideoCount);
            _entity.setVideoCount(_tmpMediaFolderTotalVideoSum);
        }
        final int _tmpMediaFolderRecentAddedVideoSum;
        if (_cursorIndexOfVideoRecentAddedCount != -1) {
            _tmpMediaFolderRecentAddedVideoSum = cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
            _entity.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
        }
        final long _tmpLastVideoPlaybackAt;
        if (_cursorIndexOfLastPlaybackTime != -1) {
            _tmpLastVideoPlaybackAt = cursor.getLong(_cursorIndexOfLastPlaybackTime);
            _entity.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
        }
        String _tmpPrivateVideoPath = null;
        if (_cursorIndexOfPrivateVideoPath != -1) {
            // Here the fallback for NULL is the null already held in the variable, so the result
            // matches the other string columns: NULL reads as null.
            _tmpPrivateVideoPath = cursor.isNull(_cursorIndexOfPrivateVideoPath) ? _tmpPrivateVideoPath : cursor.getString(_cursorIndexOfPrivateVideoPath);
            _entity.setPrivateVideoPath(_tmpPrivateVideoPath);
        }
        return _entity;
    }

    /**
     * Returns the shared immutable empty list from Collections, and adding to it throws
     * UnsupportedOperationException. The method is static and raw-typed, so it needs no DAO
     * instance and gives no element type.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }

    /**
     * Binds mediaStoreId, videoUri and videoId to placeholders 1 to 3 of the shared statement and
     * runs it in its own transaction. It returns the number of rows changed, which is 0 when no
     * row has videoId. A null videoUri clears the stored uri rather than leaving it unchanged.
     */
    @Override
    public int updateMediaStoreIdAndUri(final long videoId, final long mediaStoreId, final String videoUri) {
        // The Room check runs before acquire, so a call from the wrong context throws before any
        // statement is taken.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateMediaStoreIdUri.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaStoreId);
        _argIndex = 2;
        if (videoUri == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, videoUri);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, videoId);
        // The transaction starts only after binding is complete. If executeUpdateDelete throws,
        // setTransactionSuccessful is skipped, and endTransaction then rolls the change back.
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction runs before release, so the statement is handed back only after the
            // transaction has committed or rolled back. release then frees the shared slot for the
            // next caller of this statement.
            database.endTransaction();
            updateMediaStoreIdUri.release(_stmt);
        }
    }

    /**
     * Updates five columns of one row: document id, uri, title, display name and path, in that
     * order. These match the parameter order, except that videoId binds last at index 6. A null
     * argument is written as SQL NULL and clears that column, so a caller cannot leave one field
     * unchanged by passing null.
     */
    @Override
    public int updateDocumentAndTitles(final long videoId, final String documentId,
                                       final String videoUri, final String videoTitle,
                                       final String displayName, final String absolutePath) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateDocumentTitle.acquire();
        int _argIndex = 1;
        if (documentId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, documentId);
        }
        _argIndex = 2;
        if (videoUri == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, videoUri);
        }
        _argIndex = 3;
        if (videoTitle == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, videoTitle);
        }
        _argIndex = 4;
        if (displayName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, displayName);
        }
        _argIndex = 5;
        if (absolutePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            // The changed-row count comes straight from SQLite. For example, an unknown videoId
            // gives 0 and the transaction commits with nothing written.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateDocumentTitle.release(_stmt);
        }
    }

    /**
     * Sets the document id, the uri and the private path of one row together. A null privatePath
     * stores NULL, which makes the row count as non-private again for every list query that
     * filters on that column.
     */
    @Override
    public int updateDocumentUriAndPrivatePath(final long videoId, final String documentId,
                                               final String videoUri, final String privatePath) {
        database.assertNotSuspendingTransaction();

        final SupportSQLiteStatement _stmt = updateDocumentPrivate.acquire();
        int _argIndex = 1;
        if (documentId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, documentId);
        }
        _argIndex = 2;
        if (videoUri == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, videoUri);
        }
        _argIndex = 3;
        if (privatePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, privatePath);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateDocumentPrivate.release(_stmt);
        }
    }

    /**
     * Returns non-private rows that have no media store id and whose path lies anywhere below
     * folderPath. The fixed SELECT * supplies all 24 columns, so each index is required through
     * getColumnIndexOrThrow instead of being probed the way readVideo does. Rows are mapped
     * inline, and the list is raw-typed.
     */
    @Override
    public List getUnindexedInFolder(String folderPath) {
        final String _sql;
        // The pattern is the folder followed by '/%'. For folderPath "/a/Movies" it matches
        // "/a/Movies/x.mp4" and "/a/Movies/sub/y.mp4", but not "/a/MoviesOld/z.mp4" or the folder
        // itself. SQLite's LIKE ignores ASCII case by default. A null folderPath makes the whole
        // pattern NULL, so no row matches.
        _sql = "SELECT * FROM video WHERE (private_video_path IS NULL OR private_video_path == '') AND (video_media_store_id IS NULL OR video_media_store_id == 0) AND video_path LIKE ? || '/%'";
        final int _argCount;
        _argCount = 1;
        final RoomSQLiteQuery _statement;
        // One argument slot is reserved in the pooled query, matching the single placeholder in
        // the SQL above.
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex;
        _argIndex = 1;
        if (folderPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderPath);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor;
        _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId;
            // OrThrow raises IllegalArgumentException when a column is missing, so a renamed
            // column fails here before any row is read.
            _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoMediaStoreId;
            _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
            final int _cursorIndexOfVideoDocumentId;
            _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
            final int _cursorIndexOfVideoUri;
            _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
            final int _cursorIndexOfVideoPath;
            _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfVideoMimeType;
            _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
            final int _cursorIndexOfVideoDisplayName;
            _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
            final int _cursorIndexOfVideoTitle;
            _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoExtension;
            _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
            final int _cursorIndexOfVideoSize;
            _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfVideoDuration;
            _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoWidth;
            _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight;
            _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfDateCreated;
            _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified;
            _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfFolderName;
            _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfFolderPath;
            _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoThumbnail;
            _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfRecentAdded;
            _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
            final int _cursorIndexOfLastWatchTime;
            _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
            final int _cursorIndexOfVideoCount;
            _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            final int _cursorIndexOfVideoRecentAddedCount;
            _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
            final int _cursorIndexOfLastPlaybackTime;
            _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
            final int _cursorIndexOfPrivateVideoPath;
            _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
            final List _result;
            // The row copy below follows readVideo field for field, but without the -1 checks,
            // because every index has already been proven valid.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpVideoMediaStoreId;
                _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                final String _tmpVideoDocumentId;
                _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                _item.setVideoDocumentId(_tmpVideoDocumentId);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                _item.setVideoUri(_tmpVideoUri);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                _item.setVideoPath(_tmpVideoPath);
                final String _tmpVideoMimeType;
                _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                _item.setVideoMimeType(_tmpVideoMimeType);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                _item.setVideoDisplayName(_tmpDisplayName);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                _item.setVideoTitle(_tmpVideoTitle);
                final String _tmpVideoExtension;
                _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                _item.setVideoExtension(_tmpVideoExtension);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                _item.setVideoSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpDuration);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                _item.setVideoWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                _item.setVideoHeight(_tmpHeight);
                final long _tmpSystemDate;
                _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                _item.setDateCreated(_tmpSystemDate);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                _item.setFolderPath(_tmpFolderPath);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                _item.setVideoThumbnail(_tmpVideoThumbnail);
                final boolean _tmpRecentAdded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                _tmpRecentAdded = _tmp != 0;
                _item.setRecentAdded(_tmpRecentAdded);
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.setLastWatchTime(_tmpLastWatchTime);
                final int _tmpMediaFolderTotalVideoSum;
                _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                final int _tmpMediaFolderRecentAddedVideoSum;
                _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                final long _tmpLastVideoPlaybackAt;
                _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                final String _tmpPrivateVideoPath;
                _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed first and the pooled query released second. Both happen in
            // finally, even when mapping a row throws.
            _statement.release();
        }
    }

    /**
     * Sets or clears private_video_path for one row. Passing null or "" lets the row pass the "IS
     * NULL OR == ''" filters of the list queries, while any other value hides it from them. It
     * returns the number of rows changed, 0 for an unknown id.
     */
    @Override
    public int updatePrivateVideoPath(final long videoId, final String privateVideoPath) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePrivatePath.acquire();
        int _argIndex = 1;
        if (privateVideoPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, privateVideoPath);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updatePrivatePath.release(_stmt);
        }
    }

    /**
     * Wraps a caller-built query in LiveData. Room runs the query on its background executor when
     * the LiveData becomes active and again each time the video table is invalidated, and each run
     * maps rows through readVideo. The query object is captured and reused for every run, so the
     * caller must not release or rebind it while the LiveData is in use.
     */
    @Override
    public LiveData<List<VideoEntity>> observeVideoListForQuery(final SupportSQLiteQuery query) {
        // Only "video" is tracked, so a query that also reads other tables is not refreshed when
        // only those tables change. false means each run is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                // This callable runs on Room's query executor rather than on the thread that built
                // the LiveData, so observers receive results asynchronously.
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<VideoEntity> _result;
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = readVideo(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally matters here because the callable runs again on every
                    // invalidation, and a leaked cursor would build up with each refresh.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Writes duration, width, height and the thumbnail string for one row. Width and height arrive
     * as int and bind as long, and a null thumbnailUri clears any stored thumbnail. It returns the
     * changed-row count, 0 for an unknown id.
     */
    @Override
    public int updateMediaInfoById(final long videoId, final long duration,
                                   final int width, final int height,
                                   final String thumbnailUri) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateMediaInfo.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, width);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, height);
        _argIndex = 4;
        if (thumbnailUri == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, thumbnailUri);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateMediaInfo.release(_stmt);
        }
    }

    /**
     * Uses the same filter as getUnindexedInFolder without the path pattern: every non-private row
     * whose media store id is NULL or 0. There is no ORDER BY, so the rows come back in no
     * guaranteed order.
     */
    @Override
    public List getUnindexedVideos() {
        final String _sql;
        // Both conditions accept a NULL as well as the empty or zero value. A row with private
        // path '' and media store id 0 is returned, while a row with id 42 or private path "x" is
        // not.
        _sql = "SELECT * FROM video WHERE (private_video_path IS NULL OR private_video_path == '') AND (video_media_store_id IS NULL OR video_media_store_id == 0)";
        final int _argCount;
        _argCount = 0;
        final RoomSQLiteQuery _statement;
        // The query has no argument slots, so the pooled object goes to DBUtil.query without any
        // binding.
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor;
        _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId;
            _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoMediaStoreId;
            _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
            final int _cursorIndexOfVideoDocumentId;
            _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
            final int _cursorIndexOfVideoUri;
            _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
            final int _cursorIndexOfVideoPath;
            _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfVideoMimeType;
            _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
            final int _cursorIndexOfVideoDisplayName;
            _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
            final int _cursorIndexOfVideoTitle;
            _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoExtension;
            _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
            final int _cursorIndexOfVideoSize;
            _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfVideoDuration;
            _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoWidth;
            _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight;
            _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfDateCreated;
            _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified;
            _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfFolderName;
            _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfFolderPath;
            _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoThumbnail;
            _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfRecentAdded;
            _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
            final int _cursorIndexOfLastWatchTime;
            _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
            final int _cursorIndexOfVideoCount;
            _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            final int _cursorIndexOfVideoRecentAddedCount;
            _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
            final int _cursorIndexOfLastPlaybackTime;
            _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
            final int _cursorIndexOfPrivateVideoPath;
            _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
            final List _result;
            // The list is raw-typed like the method's return type, so elements are added as plain
            // objects and only the declared VideoEntity construction shows what they hold.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpVideoMediaStoreId;
                _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                final String _tmpVideoDocumentId;
                _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                _item.setVideoDocumentId(_tmpVideoDocumentId);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                _item.setVideoUri(_tmpVideoUri);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                _item.setVideoPath(_tmpVideoPath);
                final String _tmpVideoMimeType;
                _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                _item.setVideoMimeType(_tmpVideoMimeType);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                _item.setVideoDisplayName(_tmpDisplayName);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                _item.setVideoTitle(_tmpVideoTitle);
                final String _tmpVideoExtension;
                _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                _item.setVideoExtension(_tmpVideoExtension);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                _item.setVideoSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpDuration);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                _item.setVideoWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                _item.setVideoHeight(_tmpHeight);
                final long _tmpSystemDate;
                _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                _item.setDateCreated(_tmpSystemDate);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                _item.setFolderPath(_tmpFolderPath);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                _item.setVideoThumbnail(_tmpVideoThumbnail);
                final boolean _tmpRecentAdded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                _tmpRecentAdded = _tmp != 0;
                _item.setRecentAdded(_tmpRecentAdded);
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.setLastWatchTime(_tmpLastWatchTime);
                final int _tmpMediaFolderTotalVideoSum;
                _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                final int _tmpMediaFolderRecentAddedVideoSum;
                _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                final long _tmpLastVideoPlaybackAt;
                _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                final String _tmpPrivateVideoPath;
                _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released only after the cursor closes, because the cursor was created from this
            // pooled statement.
            _statement.release();
        }
    }

    /**
     * Behaves exactly as observeVideoListForQuery. Any sort order comes from the caller's query,
     * since this method adds nothing to it.
     */
    @Override
    public LiveData<List<VideoEntity>> observeVideoListSorted(final SupportSQLiteQuery query) {
        // Tracks the same single table as the other observers, so it refreshes on every change to
        // video, whichever rows the query selects.
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<VideoEntity> _result;
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = readVideo(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Renames one row: title, display name and path go to placeholders 1 to 3, and videoId to 4.
     * The document id and uri are left alone, unlike in updateDocumentAndTitles. A null argument
     * clears its column.
     */
    @Override
    public int updateTitleAndPath(final long videoId, final String videoTitle, final String displayName, final String absolutePath) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateTitlePath.acquire();
        int _argIndex = 1;
        if (videoTitle == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, videoTitle);
        }
        _argIndex = 2;
        if (displayName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, displayName);
        }
        _argIndex = 3;
        if (absolutePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateTitlePath.release(_stmt);
        }
    }

    /**
     * Rewrites the location fields of one row in one statement, in the order media store id, uri,
     * path, folder path, private path, then videoId. folder_name is not part of it, so a move to
     * another folder through this method keeps the old folder name, while updateFolderAndPaths
     * sets it.
     */
    @Override
    public int updateLocation(final long videoId, final long mediaStoreId,
                              final String videoUri, final String absolutePath,
                              final String folderPath, final String privateVideoPath) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateLocationPaths.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaStoreId);
        _argIndex = 2;
        if (videoUri == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, videoUri);
        }
        _argIndex = 3;
        if (absolutePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 4;
        if (folderPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, folderPath);
        }
        _argIndex = 5;
        if (privateVideoPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, privateVideoPath);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            // Returns the number of rows changed. A nonzero mediaStoreId written here also removes
            // the row from both unindexed queries.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateLocationPaths.release(_stmt);
        }
    }

    /**
     * Deletes the row whose id equals videoEntity's id inside a transaction and returns how many
     * rows were removed, 0 when no row has that id.
     */
    @Override
    public int deleteVideo(final VideoEntity videoEntity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the entity through the delete adapter's binder and executes the
            // statement once.
            final int _total = deleteAdapter.handle(videoEntity);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Gives LiveData of the non-private videos that hold the table's highest last_watch_time; a
     * tie returns several rows. The SQL is built once here into a pooled query that every rerun of
     * the callable shares.
     */
    @Override
    public LiveData<List<VideoEntity>> observeLastWatched() {
        final String _sql;
        // A row counts as non-private when its private path is blank after trimming spaces. The
        // MAX subquery spans every row, private ones included. If a private row holds 500 and a
        // public row holds 300, MAX is 500, no public row matches and the list is empty. After
        // resetAllWatchTimes, MAX is 0 and every public row matches.
        _sql = "SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NULL AND last_watch_time = (SELECT MAX(last_watch_time) FROM video)";
        final int _argCount;
        _argCount = 0;
        final RoomSQLiteQuery query;
        // Unlike the per-call queries, this one is not released after a run, because the callable
        // reads it again on every invalidation for as long as the LiveData exists.
        query = RoomSQLiteQuery.acquire(_sql, _argCount);
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfVideoId;
                    // The column indexes are resolved again on each run, because each run opens a
                    // new cursor.
                    _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
                    final int _cursorIndexOfVideoMediaStoreId;
                    _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
                    final int _cursorIndexOfVideoDocumentId;
                    _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
                    final int _cursorIndexOfVideoUri;
                    _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
                    final int _cursorIndexOfVideoPath;
                    _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
                    final int _cursorIndexOfVideoMimeType;
                    _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
                    final int _cursorIndexOfVideoDisplayName;
                    _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
                    final int _cursorIndexOfVideoTitle;
                    _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
                    final int _cursorIndexOfVideoExtension;
                    _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
                    final int _cursorIndexOfVideoSize;
                    _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
                    final int _cursorIndexOfVideoDuration;
                    _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
                    final int _cursorIndexOfVideoWidth;
                    _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
                    final int _cursorIndexOfVideoHeight;
                    _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
                    final int _cursorIndexOfDateCreated;
                    _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
                    final int _cursorIndexOfDateModified;
                    _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
                    final int _cursorIndexOfFolderName;
                    _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
                    final int _cursorIndexOfFolderPath;
                    _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
                    final int _cursorIndexOfVideoThumbnail;
                    _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
                    final int _cursorIndexOfRecentAdded;
                    _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
                    final int _cursorIndexOfLastWatchTime;
                    _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
                    final int _cursorIndexOfVideoCount;
                    _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
                    final int _cursorIndexOfVideoRecentAddedCount;
                    _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
                    final int _cursorIndexOfLastPlaybackTime;
                    _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
                    final int _cursorIndexOfPrivateVideoPath;
                    _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
                    final List<VideoEntity> _result;
                    // At most a handful of rows is expected, since only those tied for the maximum
                    // watch time pass the filter. The count still sizes the list exactly.
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = new VideoEntity();
                        final long _tmpVideoId;
                        _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                        _item.setVideoId(_tmpVideoId);
                        final long _tmpVideoMediaStoreId;
                        _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                        _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                        final String _tmpVideoDocumentId;
                        _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                        _item.setVideoDocumentId(_tmpVideoDocumentId);
                        final String _tmpVideoUri;
                        _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                        _item.setVideoUri(_tmpVideoUri);
                        final String _tmpVideoPath;
                        _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                        _item.setVideoPath(_tmpVideoPath);
                        final String _tmpVideoMimeType;
                        _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                        _item.setVideoMimeType(_tmpVideoMimeType);
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                        _item.setVideoDisplayName(_tmpDisplayName);
                        final String _tmpVideoTitle;
                        _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                        _item.setVideoTitle(_tmpVideoTitle);
                        final String _tmpVideoExtension;
                        _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                        _item.setVideoExtension(_tmpVideoExtension);
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                        _item.setVideoSize(_tmpSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                        _item.setVideoDuration(_tmpDuration);
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                        _item.setVideoWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                        _item.setVideoHeight(_tmpHeight);
                        final long _tmpSystemDate;
                        _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                        _item.setDateCreated(_tmpSystemDate);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        _item.setDateModified(_tmpDateModified);
                        final String _tmpFolderName;
                        _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                        _item.setFolderName(_tmpFolderName);
                        final String _tmpFolderPath;
                        _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                        _item.setFolderPath(_tmpFolderPath);
                        final String _tmpVideoThumbnail;
                        _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                        _item.setVideoThumbnail(_tmpVideoThumbnail);
                        final boolean _tmpRecentAdded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                        _tmpRecentAdded = _tmp != 0;
                        _item.setRecentAdded(_tmpRecentAdded);
                        final long _tmpLastWatchTime;
                        _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                        _item.setLastWatchTime(_tmpLastWatchTime);
                        final int _tmpMediaFolderTotalVideoSum;
                        _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                        _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                        final int _tmpMediaFolderRecentAddedVideoSum;
                        _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                        _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                        final long _tmpLastVideoPlaybackAt;
                        _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                        _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                        final String _tmpPrivateVideoPath;
                        _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                        _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled query is returned once the observer is garbage collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Writes every column of the entity over the row with the same id, inside a transaction. It
     * returns the rows changed, 0 when the id is not present, in which case nothing is inserted.
     */
    @Override
    public int updateVideo(final VideoEntity videoEntity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle runs the update adapter's 25-argument statement once. A constraint failure
            // aborts it and propagates, and the transaction is then rolled back.
            final int _total = updateAdapter.handle(videoEntity);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts or replaces all entities in one transaction. Either all of them are written or, if
     * one throws, none are. The returned array holds one row id per entity in the collection's
     * iteration order, boxed as Long.
     */
    @Override
    public Long[] insertVideos(final Collection<VideoEntity> videoEntities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Long[] _result;
            // An entity with id 0 gets a new key from nullif(?, 0), and this array is how callers
            // learn which key each one received.
            _result = insertAdapter.insertAndReturnIdsArrayBox(videoEntities);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The single-entity form of insertVideos. It returns the row id SQLite reports for the written
     * row, which for an entity with id 0 is the newly assigned key.
     */
    @Override
    public long insertVideo(final VideoEntity videoEntity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _rowId;
            _rowId = insertAdapter.insertAndReturnId(videoEntity);
            database.setTransactionSuccessful();
            return _rowId;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Works like getUnindexedInFolder but without the media store condition: it returns every
     * non-private row whose path lies below folderPath at any depth. A trailing slash doubles the
     * separator, so "/a/" becomes the pattern "/a//%" and matches nothing below /a. Callers
     * therefore pass the folder without one.
     */
    @Override
    public List getVideosUnderPath(String folderPath) {
        final String _sql;
        // The '/%' suffix keeps the folder row itself and sibling folders that share a prefix out
        // of the match, as traced for getUnindexedInFolder.
        _sql = "SELECT * FROM video WHERE (private_video_path IS NULL OR private_video_path == '') AND video_path LIKE ? || '/%'";
        final int _argCount;
        _argCount = 1;
        final RoomSQLiteQuery _statement;
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex;
        _argIndex = 1;
        if (folderPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderPath);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor;
        _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId;
            _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoMediaStoreId;
            _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
            final int _cursorIndexOfVideoDocumentId;
            _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
            final int _cursorIndexOfVideoUri;
            _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
            final int _cursorIndexOfVideoPath;
            _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfVideoMimeType;
            _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
            final int _cursorIndexOfVideoDisplayName;
            _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
            final int _cursorIndexOfVideoTitle;
            _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoExtension;
            _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
            final int _cursorIndexOfVideoSize;
            _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfVideoDuration;
            _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoWidth;
            _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight;
            _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfDateCreated;
            _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified;
            _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfFolderName;
            _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfFolderPath;
            _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoThumbnail;
            _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfRecentAdded;
            _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
            final int _cursorIndexOfLastWatchTime;
            _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
            final int _cursorIndexOfVideoCount;
            _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            final int _cursorIndexOfVideoRecentAddedCount;
            _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
            final int _cursorIndexOfLastPlaybackTime;
            _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
            final int _cursorIndexOfPrivateVideoPath;
            _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
            final List _result;
            // As in the other fixed queries, the rows are mapped inline with required indexes, and
            // each entity is built fresh so no row shares state with another.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpVideoMediaStoreId;
                _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                final String _tmpVideoDocumentId;
                _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                _item.setVideoDocumentId(_tmpVideoDocumentId);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                _item.setVideoUri(_tmpVideoUri);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                _item.setVideoPath(_tmpVideoPath);
                final String _tmpVideoMimeType;
                _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                _item.setVideoMimeType(_tmpVideoMimeType);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                _item.setVideoDisplayName(_tmpDisplayName);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                _item.setVideoTitle(_tmpVideoTitle);
                final String _tmpVideoExtension;
                _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                _item.setVideoExtension(_tmpVideoExtension);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                _item.setVideoSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpDuration);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                _item.setVideoWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                _item.setVideoHeight(_tmpHeight);
                final long _tmpSystemDate;
                _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                _item.setDateCreated(_tmpSystemDate);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                _item.setFolderPath(_tmpFolderPath);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                _item.setVideoThumbnail(_tmpVideoThumbnail);
                final boolean _tmpRecentAdded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                _tmpRecentAdded = _tmp != 0;
                _item.setRecentAdded(_tmpRecentAdded);
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.setLastWatchTime(_tmpLastWatchTime);
                final int _tmpMediaFolderTotalVideoSum;
                _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                final int _tmpMediaFolderRecentAddedVideoSum;
                _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                final long _tmpLastVideoPlaybackAt;
                _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                final String _tmpPrivateVideoPath;
                _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns up to limit non-private rows that have been watched at least once, meaning
     * last_watch_time is above 0, newest first. SQLite treats a negative LIMIT as no limit and 0
     * as none, so limit -1 returns every watched row.
     */
    @Override
    public List getRecentlyWatched(int limit) {
        final String _sql;
        // Rows with the same last_watch_time come back in no defined order relative to each other.
        // A caller that pages with this limit may see ties in either order.
        _sql = "SELECT * FROM video WHERE last_watch_time >0 and (private_video_path IS NULL OR private_video_path == '') ORDER BY last_watch_time DESC LIMIT ?";
        final int _argCount;
        _argCount = 1;
        final RoomSQLiteQuery _statement;
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex;
        _argIndex = 1;
        // The int limit widens to long when bound, so every int value, negative ones included,
        // reaches SQLite unchanged.
        _statement.bindLong(_argIndex, limit);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor;
        _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId;
            _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoMediaStoreId;
            _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
            final int _cursorIndexOfVideoDocumentId;
            _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
            final int _cursorIndexOfVideoUri;
            _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
            final int _cursorIndexOfVideoPath;
            _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfVideoMimeType;
            _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
            final int _cursorIndexOfVideoDisplayName;
            _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
            final int _cursorIndexOfVideoTitle;
            _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoExtension;
            _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
            final int _cursorIndexOfVideoSize;
            _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfVideoDuration;
            _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoWidth;
            _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight;
            _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfDateCreated;
            _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified;
            _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfFolderName;
            _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfFolderPath;
            _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoThumbnail;
            _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfRecentAdded;
            _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
            final int _cursorIndexOfLastWatchTime;
            _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
            final int _cursorIndexOfVideoCount;
            _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            final int _cursorIndexOfVideoRecentAddedCount;
            _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
            final int _cursorIndexOfLastPlaybackTime;
            _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
            final int _cursorIndexOfPrivateVideoPath;
            _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
            final List _result;
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpVideoMediaStoreId;
                _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                final String _tmpVideoDocumentId;
                _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                _item.setVideoDocumentId(_tmpVideoDocumentId);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                _item.setVideoUri(_tmpVideoUri);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                _item.setVideoPath(_tmpVideoPath);
                final String _tmpVideoMimeType;
                _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                _item.setVideoMimeType(_tmpVideoMimeType);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                _item.setVideoDisplayName(_tmpDisplayName);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                _item.setVideoTitle(_tmpVideoTitle);
                final String _tmpVideoExtension;
                _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                _item.setVideoExtension(_tmpVideoExtension);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                _item.setVideoSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpDuration);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                _item.setVideoWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                _item.setVideoHeight(_tmpHeight);
                final long _tmpSystemDate;
                _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                _item.setDateCreated(_tmpSystemDate);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                _item.setFolderPath(_tmpFolderPath);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                _item.setVideoThumbnail(_tmpVideoThumbnail);
                final boolean _tmpRecentAdded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                _tmpRecentAdded = _tmp != 0;
                _item.setRecentAdded(_tmpRecentAdded);
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.setLastWatchTime(_tmpLastWatchTime);
                final int _tmpMediaFolderTotalVideoSum;
                _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                final int _tmpMediaFolderRecentAddedVideoSum;
                _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                final long _tmpLastVideoPlaybackAt;
                _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                final String _tmpPrivateVideoPath;
                _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same behaviour as observeVideoList. Any range or paging comes entirely from the caller's
     * query.
     */
    @Override
    public LiveData<List<VideoEntity>> observeVideoListByRange(final SupportSQLiteQuery query) {
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<VideoEntity> _result;
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = readVideo(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Deletes each entity by id in one transaction and returns the sum of rows removed. Duplicate
     * or unknown ids add 0. For example, entities with ids 5, 5 and 9, where 9 does not exist,
     * give a total of 1.
     */
    @Override
    public int deleteVideos(final Collection<VideoEntity> videoEntities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple runs the shared delete statement once per entity and adds up each
            // executeUpdateDelete count. A throw part-way rolls back the earlier deletes through
            // the open transaction.
            final int _total = deleteAdapter.handleMultiple(videoEntities);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches the folder exactly: only rows whose folder_path equals folderPath, so subfolders are
     * left out, unlike with getVideosUnderPath's prefix pattern. Privacy is judged after trimming
     * spaces, so a private path of "   " counts as public here but as private in getVisibleVideos.
     * A null folderPath matches nothing, because "= NULL" is never true in SQL.
     */
    @Override
    public List getVideosInFolder(String folderPath) {
        final String _sql;
        _sql = "SELECT * FROM video WHERE NULLIF(TRIM(private_video_path, ' '), '') IS NULL AND folder_path = ?";
        final int _argCount;
        _argCount = 1;
        final RoomSQLiteQuery _statement;
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex;
        _argIndex = 1;
        if (folderPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderPath);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor;
        _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId;
            _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoMediaStoreId;
            _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
            final int _cursorIndexOfVideoDocumentId;
            _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
            final int _cursorIndexOfVideoUri;
            _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
            final int _cursorIndexOfVideoPath;
            _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfVideoMimeType;
            _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
            final int _cursorIndexOfVideoDisplayName;
            _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
            final int _cursorIndexOfVideoTitle;
            _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoExtension;
            _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
            final int _cursorIndexOfVideoSize;
            _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfVideoDuration;
            _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoWidth;
            _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight;
            _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfDateCreated;
            _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified;
            _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfFolderName;
            _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfFolderPath;
            _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoThumbnail;
            _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfRecentAdded;
            _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
            final int _cursorIndexOfLastWatchTime;
            _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
            final int _cursorIndexOfVideoCount;
            _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            final int _cursorIndexOfVideoRecentAddedCount;
            _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
            final int _cursorIndexOfLastPlaybackTime;
            _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
            final int _cursorIndexOfPrivateVideoPath;
            _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
            final List _result;
            // The rows are mapped inline in the same field order as the other fixed queries, and
            // each row becomes a new VideoEntity.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpVideoMediaStoreId;
                _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                final String _tmpVideoDocumentId;
                _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                _item.setVideoDocumentId(_tmpVideoDocumentId);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                _item.setVideoUri(_tmpVideoUri);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                _item.setVideoPath(_tmpVideoPath);
                final String _tmpVideoMimeType;
                _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                _item.setVideoMimeType(_tmpVideoMimeType);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                _item.setVideoDisplayName(_tmpDisplayName);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                _item.setVideoTitle(_tmpVideoTitle);
                final String _tmpVideoExtension;
                _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                _item.setVideoExtension(_tmpVideoExtension);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                _item.setVideoSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpDuration);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                _item.setVideoWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                _item.setVideoHeight(_tmpHeight);
                final long _tmpSystemDate;
                _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                _item.setDateCreated(_tmpSystemDate);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                _item.setFolderPath(_tmpFolderPath);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                _item.setVideoThumbnail(_tmpVideoThumbnail);
                final boolean _tmpRecentAdded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                _tmpRecentAdded = _tmp != 0;
                _item.setRecentAdded(_tmpRecentAdded);
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.setLastWatchTime(_tmpLastWatchTime);
                final int _tmpMediaFolderTotalVideoSum;
                _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                final int _tmpMediaFolderRecentAddedVideoSum;
                _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                final long _tmpLastVideoPlaybackAt;
                _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                final String _tmpPrivateVideoPath;
                _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same behaviour as observeVideoList. The folder condition has to be inside the caller's
     * query, since this method only runs it.
     */
    @Override
    public LiveData<List<VideoEntity>> observeVideoListByFolder(final SupportSQLiteQuery query) {
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<VideoEntity> _result;
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = readVideo(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same behaviour as observeVideoList. Name filtering or ordering comes from the caller's
     * query.
     */
    @Override
    public LiveData<List<VideoEntity>> observeVideoListByName(final SupportSQLiteQuery query) {
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<VideoEntity> _result;
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = readVideo(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Returns every row whose private_video_path is NULL or exactly ''. A value of only spaces
     * counts as private here, unlike in the TRIM-based filters of getVideosInFolder and
     * observeLastWatched.
     */
    @Override
    public List getVisibleVideos() {
        final String _sql;
        // There is no ORDER BY, so callers that need a stable order must sort the returned list
        // themselves.
        _sql = "SELECT * FROM video WHERE private_video_path IS NULL OR private_video_path == ''";
        final int _argCount;
        _argCount = 0;
        final RoomSQLiteQuery _statement;
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor;
        _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId;
            _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoMediaStoreId;
            _cursorIndexOfVideoMediaStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_media_store_id");
            final int _cursorIndexOfVideoDocumentId;
            _cursorIndexOfVideoDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_document_id");
            final int _cursorIndexOfVideoUri;
            _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uri");
            final int _cursorIndexOfVideoPath;
            _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfVideoMimeType;
            _cursorIndexOfVideoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mime_type");
            final int _cursorIndexOfVideoDisplayName;
            _cursorIndexOfVideoDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_display_name");
            final int _cursorIndexOfVideoTitle;
            _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoExtension;
            _cursorIndexOfVideoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "video_extension");
            final int _cursorIndexOfVideoSize;
            _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfVideoDuration;
            _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoWidth;
            _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight;
            _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfDateCreated;
            _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified;
            _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfFolderName;
            _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfFolderPath;
            _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoThumbnail;
            _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfRecentAdded;
            _cursorIndexOfRecentAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_added");
            final int _cursorIndexOfLastWatchTime;
            _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_watch_time");
            final int _cursorIndexOfVideoCount;
            _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            final int _cursorIndexOfVideoRecentAddedCount;
            _cursorIndexOfVideoRecentAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_recent_added_count");
            final int _cursorIndexOfLastPlaybackTime;
            _cursorIndexOfLastPlaybackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_playback_time");
            final int _cursorIndexOfPrivateVideoPath;
            _cursorIndexOfPrivateVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "private_video_path");
            final List _result;
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                _item = new VideoEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpVideoMediaStoreId;
                _tmpVideoMediaStoreId = _cursor.getLong(_cursorIndexOfVideoMediaStoreId);
                _item.setVideoMediaStoreId(_tmpVideoMediaStoreId);
                final String _tmpVideoDocumentId;
                _tmpVideoDocumentId = _cursor.isNull(_cursorIndexOfVideoDocumentId) ? null : _cursor.getString(_cursorIndexOfVideoDocumentId);
                _item.setVideoDocumentId(_tmpVideoDocumentId);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.isNull(_cursorIndexOfVideoUri) ? null : _cursor.getString(_cursorIndexOfVideoUri);
                _item.setVideoUri(_tmpVideoUri);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath);
                _item.setVideoPath(_tmpVideoPath);
                final String _tmpVideoMimeType;
                _tmpVideoMimeType = _cursor.isNull(_cursorIndexOfVideoMimeType) ? null : _cursor.getString(_cursorIndexOfVideoMimeType);
                _item.setVideoMimeType(_tmpVideoMimeType);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.isNull(_cursorIndexOfVideoDisplayName) ? null : _cursor.getString(_cursorIndexOfVideoDisplayName);
                _item.setVideoDisplayName(_tmpDisplayName);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle);
                _item.setVideoTitle(_tmpVideoTitle);
                final String _tmpVideoExtension;
                _tmpVideoExtension = _cursor.isNull(_cursorIndexOfVideoExtension) ? null : _cursor.getString(_cursorIndexOfVideoExtension);
                _item.setVideoExtension(_tmpVideoExtension);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfVideoSize);
                _item.setVideoSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpDuration);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                _item.setVideoWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                _item.setVideoHeight(_tmpHeight);
                final long _tmpSystemDate;
                _tmpSystemDate = _cursor.getLong(_cursorIndexOfDateCreated);
                _item.setDateCreated(_tmpSystemDate);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.isNull(_cursorIndexOfFolderName) ? null : _cursor.getString(_cursorIndexOfFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.isNull(_cursorIndexOfFolderPath) ? null : _cursor.getString(_cursorIndexOfFolderPath);
                _item.setFolderPath(_tmpFolderPath);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.isNull(_cursorIndexOfVideoThumbnail) ? null : _cursor.getString(_cursorIndexOfVideoThumbnail);
                _item.setVideoThumbnail(_tmpVideoThumbnail);
                final boolean _tmpRecentAdded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecentAdded);
                _tmpRecentAdded = _tmp != 0;
                _item.setRecentAdded(_tmpRecentAdded);
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.setLastWatchTime(_tmpLastWatchTime);
                final int _tmpMediaFolderTotalVideoSum;
                _tmpMediaFolderTotalVideoSum = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpMediaFolderTotalVideoSum);
                final int _tmpMediaFolderRecentAddedVideoSum;
                _tmpMediaFolderRecentAddedVideoSum = _cursor.getInt(_cursorIndexOfVideoRecentAddedCount);
                _item.setVideoRecentAddedCount(_tmpMediaFolderRecentAddedVideoSum);
                final long _tmpLastVideoPlaybackAt;
                _tmpLastVideoPlaybackAt = _cursor.getLong(_cursorIndexOfLastPlaybackTime);
                _item.setLastPlaybackTime(_tmpLastVideoPlaybackAt);
                final String _tmpPrivateVideoPath;
                _tmpPrivateVideoPath = _cursor.isNull(_cursorIndexOfPrivateVideoPath) ? null : _cursor.getString(_cursorIndexOfPrivateVideoPath);
                _item.setPrivateVideoPath(_tmpPrivateVideoPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sets last_watch_time to 0 on all rows and returns how many rows the statement changed.
     * SQLite counts every matched row, so that is every row in the table, including rows that were
     * already 0.
     */
    @Override
    public int resetAllWatchTimes() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = resetAllWatchTimes.acquire();
        // The shared statement has no placeholders, so it runs as acquired, inside the same
        // transaction pattern as the keyed updates.
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            resetAllWatchTimes.release(_stmt);
        }
    }

    /**
     * Writes path, private path, folder path and folder name for one row. videoId comes first in
     * the signature but binds last, at index 5. A null argument clears its column, so callers must
     * pass every value they want to keep.
     */
    @Override
    public int updateFolderAndPaths(final long videoId, final String absolutePath,
                                    final String privateVideoPath, final String folderPath,
                                    final String folderName) {
        database.assertNotSuspendingTransaction();

        final SupportSQLiteStatement _stmt = updatePathsAndFolder.acquire();
        int _argIndex = 1;
        if (absolutePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 2;
        if (privateVideoPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, privateVideoPath);
        }
        _argIndex = 3;
        if (folderPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, folderPath);
        }
        _argIndex = 4;
        if (folderName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, folderName);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updatePathsAndFolder.release(_stmt);
        }
    }

    /**
     * Zeroes last_watch_time for one row, which removes it from getRecentlyWatched. It returns the
     * number of rows changed, 0 for an unknown id.
     */
    @Override
    public int resetWatchTimeById(final long videoId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = resetWatchTime.acquire();
        final int _argIndex = 1;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            resetWatchTime.release(_stmt);
        }
    }

    /**
     * The general observer the others mirror. It runs the caller's query on Room's executor when
     * active and again on every change to the video table, mapping rows through readVideo.
     */
    @Override
    public LiveData<List<VideoEntity>> observeVideoList(final SupportSQLiteQuery query) {
        return database.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() {
                final Cursor _cursor;
                _cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<VideoEntity> _result;
                    _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = readVideo(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Stores the playback position and the watch time for one row and clears its recent_added flag
     * in the same statement. The arguments bind as lastPlaybackTime, lastWatchTime, then videoId.
     * A lastWatchTime above 0 makes the row eligible for getRecentlyWatched, and the highest one
     * also decides what observeLastWatched reports.
     */
    @Override
    public int updatePlaybackTimeById(final long videoId, final long lastPlaybackTime,
                                      final long lastWatchTime) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePlaybackTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastPlaybackTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lastWatchTime);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, videoId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // The statement goes back to the shared slot only after the transaction ends, as in
            // the other update methods.
            database.endTransaction();
            updatePlaybackTime.release(_stmt);
        }
    }

}
