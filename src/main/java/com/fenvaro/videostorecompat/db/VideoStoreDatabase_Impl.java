/*
 * Opens and checks the SQLite store behind VideoStoreDatabase, whose single table is `video`.
 * createOpenHelper wires a RoomOpenHelper delegate that creates the table and identity row on
 * first open, drops the table on destructive migration, stores the open database and starts
 * invalidation tracking on open, and compares the on-disk table with an expected column map. After
 * each of create, drop and open, every entry in mCallbacks is told, in list order.
 * createInvalidationTracker watches only `video`, and videoDao() hands out one VideoDaoImpl per
 * database instance, built on the first call.
 */
package com.fenvaro.videostorecompat.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.util.TableInfo;

import androidx.room.InvalidationTracker;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.video.data.VideoDao;
import app.video.data.VideoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** @noinspection ALL*/
public final class VideoStoreDatabase_Impl extends VideoStoreDatabase {
  /**
   * Volatile so that the unlocked null check in videoDao() only sees an instance after another
   * thread has fully built it.
   */
  private volatile VideoDao _videoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 is the schema version RoomOpenHelper compares with the stored one to choose
    // between create, migrate and plain open. The two strings after the delegate are the current
    // identity hash and a second hash that RoomOpenHelper also accepts when it checks the stored
    // identity.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // This column list must match the map built in onValidateSchema() column for column, including which
        // columns are NOT NULL. Change both together.
        db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_media_store_id` INTEGER NOT NULL, `video_document_id` TEXT, `video_uri` TEXT, `video_path` TEXT, `video_mime_type` TEXT, `video_display_name` TEXT, `video_title` TEXT, `video_extension` TEXT, `video_size` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `date_created` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `video_thumbnail` TEXT, `recent_added` INTEGER NOT NULL, `last_watch_time` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `video_recent_added_count` INTEGER NOT NULL, `last_playback_time` INTEGER NOT NULL, `private_video_path` TEXT)");
        // room_master_table keeps one row, id 42, whose identity_hash RoomOpenHelper reads on
        // later opens. INSERT OR REPLACE below overwrites that row rather than adding a second
        // one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to the RoomOpenHelper constructor below. If they differ,
        // the stored identity no longer matches the schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ff380fdf1b7ae3dde89a2d62f8cc50ee')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The video table is dropped before each entry in mCallbacks is told, so those entries see the
        // table already gone.
        db.execSQL("DROP TABLE IF EXISTS `video`");
        // mCallbacks may be null, so every loop over it is guarded.
        if (VideoStoreDatabase_Impl.this.mCallbacks != null) {
          // The size is read once before the loop, and each entry is called in list order with the
          // same db.
          for (int _i = 0, _size = VideoStoreDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            VideoStoreDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // RoomOpenHelper runs this only after createAllTables on a fresh database, so the callbacks
      // see the `video` table already in place.
      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (VideoStoreDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = VideoStoreDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            VideoStoreDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The database is stored in mDatabase before internalInitInvalidationTracker(db) and the mCallbacks entries run, so they can already
        // reach it through this object.
        VideoStoreDatabase_Impl.this.mDatabase = db;
        // Sets up change tracking on db for the tables named in createInvalidationTracker(). This
        // happens before any callback gets db, so their writes are tracked too.
        VideoStoreDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (VideoStoreDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = VideoStoreDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            VideoStoreDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Empty: no work is done before migrations run.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // After migrations finish, removes any FTS sync triggers from db; the schema here declares
        // no FTS tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Capacity 24 equals the number of columns put below. Each Column takes the name, the SQL
        // type, a NOT NULL flag, the position in the primary key (0 when not part of it), the
        // default value and where the column was created from. video_id is the only key column, at
        // position 1; every TEXT column is nullable and every INTEGER column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(24);
        _columnsVideo.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
        _columnsVideo.put("video_media_store_id", new TableInfo.Column("video_media_store_id", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_document_id", new TableInfo.Column("video_document_id", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_uri", new TableInfo.Column("video_uri", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_mime_type", new TableInfo.Column("video_mime_type", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_display_name", new TableInfo.Column("video_display_name", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_extension", new TableInfo.Column("video_extension", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0, null, 1));
        _columnsVideo.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        _columnsVideo.put("recent_added", new TableInfo.Column("recent_added", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("last_watch_time", new TableInfo.Column("last_watch_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_count", new TableInfo.Column("video_count", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_recent_added_count", new TableInfo.Column("video_recent_added_count", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("last_playback_time", new TableInfo.Column("last_playback_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("private_video_path", new TableInfo.Column("private_video_path", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected, so an index added to the table by hand or by a
        // migration makes the check below fail.
        final HashSet _foreignKeysVideo = new HashSet(0);
        final HashSet _indicesVideo = new HashSet(0);
        final TableInfo _infoVideo = new TableInfo("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        // TableInfo.read builds the same kind of description from the live table, and equals
        // compares its columns, foreign keys and indices. On a mismatch the message names the
        // entity class and prints both descriptions, and RoomOpenHelper throws on the false
        // result.
        final TableInfo _existingVideo = TableInfo.read(db, "video");
        if (!_infoVideo.equals(_existingVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "video(com.fenvaro.videostorecompat.po.Video).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ff380fdf1b7ae3dde89a2d62f8cc50ee", "a4e7c0794bba0d47ea3fa4a534d744ca");
    // The database file name comes from config; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory in config picks the helper implementation. The database is only opened on first
    // use, and that is when the delegate above runs.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    // No auto-migrations exist, so both the list here and the set in getRequiredAutoMigrationSpecs() are empty.
    return Arrays.asList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap _typeConvertersMap = new HashMap();
    // VideoDao is the only entry, mapped to the list returned by VideoDaoImpl.getEmptyList().
    _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.getEmptyList());
    return _typeConvertersMap;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `video` is tracked; with no shadow tables or views, both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video");
  }

  /**
   * Checks without a lock first, then checks again inside synchronized(this), so two threads
   * calling at once still share one VideoDaoImpl.
   */
  @Override
  public VideoDao videoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }
}
