package com.fenvaro.videostorecompat.db;

import X.g_2;
import X.t_2;

import Z.d_2;

import androidx.room.InvalidationTracker;

import b0.h_2;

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
   * The field is volatile so that the unlocked read in videoDao() sees a fully built instance.
   */
  private volatile VideoDao _videoDao;

  @Override
  protected h_2 h(g_2 config) {
    final t_2 _openCallback = new t_2(config, new t_2.b_2(1) {
      @Override
      public void a(b0.g_2 db) {
        // This column list must match the map built in g() column for column, including which
        // columns are NOT NULL. Change both together.
        db.r("CREATE TABLE IF NOT EXISTS `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_media_store_id` INTEGER NOT NULL, `video_document_id` TEXT, `video_uri` TEXT, `video_path` TEXT, `video_mime_type` TEXT, `video_display_name` TEXT, `video_title` TEXT, `video_extension` TEXT, `video_size` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `date_created` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `video_thumbnail` TEXT, `recent_added` INTEGER NOT NULL, `last_watch_time` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `video_recent_added_count` INTEGER NOT NULL, `last_playback_time` INTEGER NOT NULL, `private_video_path` TEXT)");
        db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to the t_2 constructor below. If they differ,
        // the stored identity no longer matches the schema.
        db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ff380fdf1b7ae3dde89a2d62f8cc50ee')");
      }

      @Override
      public void b(b0.g_2 db) {
        // The video table is dropped before each entry in h is told, so those entries see the
        // table already gone.
        db.r("DROP TABLE IF EXISTS `video`");
        // h may be null, so every loop over it is guarded.
        if (VideoStoreDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = VideoStoreDatabase_Impl.this.h.size(); _i < _size; _i++) {
            VideoStoreDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(b0.g_2 db) {
        if (VideoStoreDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = VideoStoreDatabase_Impl.this.h.size(); _i < _size; _i++) {
            VideoStoreDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(b0.g_2 db) {
        // The database is stored in a before v(db) and the h entries run, so they can already
        // reach it through this object.
        VideoStoreDatabase_Impl.this.a = db;
        VideoStoreDatabase_Impl.this.v(db);
        if (VideoStoreDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = VideoStoreDatabase_Impl.this.h.size(); _i < _size; _i++) {
            VideoStoreDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(b0.g_2 db) {
      }

      @Override
      public void f(b0.g_2 db) {
        Z.b_2.a(db);
      }

      @Override
      public t_2.c_2 g(b0.g_2 db) {
        // The capacity of 24 is the number of columns put below.
        final HashMap<String, d_2.a_2> _columnsVideo = new HashMap<String, d_2.a_2>(24);
        // video_id is the only column with primary-key position 1. All other columns use 0.
        _columnsVideo.put("video_id", new d_2.a_2("video_id", "INTEGER", true, 1, null, 1));
        _columnsVideo.put("video_media_store_id", new d_2.a_2("video_media_store_id", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_document_id", new d_2.a_2("video_document_id", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_uri", new d_2.a_2("video_uri", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_path", new d_2.a_2("video_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_mime_type", new d_2.a_2("video_mime_type", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_display_name", new d_2.a_2("video_display_name", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_title", new d_2.a_2("video_title", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_extension", new d_2.a_2("video_extension", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_size", new d_2.a_2("video_size", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_duration", new d_2.a_2("video_duration", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_width", new d_2.a_2("video_width", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_height", new d_2.a_2("video_height", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("date_created", new d_2.a_2("date_created", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("date_modified", new d_2.a_2("date_modified", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("folder_name", new d_2.a_2("folder_name", "TEXT", false, 0, null, 1));
        _columnsVideo.put("folder_path", new d_2.a_2("folder_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("video_thumbnail", new d_2.a_2("video_thumbnail", "TEXT", false, 0, null, 1));
        _columnsVideo.put("recent_added", new d_2.a_2("recent_added", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("last_watch_time", new d_2.a_2("last_watch_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_count", new d_2.a_2("video_count", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_recent_added_count", new d_2.a_2("video_recent_added_count", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("last_playback_time", new d_2.a_2("last_playback_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("private_video_path", new d_2.a_2("private_video_path", "TEXT", false, 0, null, 1));
        // Both sets are empty because the table declares no foreign keys or indices. Adding any to
        // the CREATE statement requires adding them here as well.
        final HashSet _foreignKeysVideo = new HashSet(0);
        final HashSet _indicesVideo = new HashSet(0);
        final d_2 _infoVideo = new d_2("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        final d_2 _existingVideo = d_2.a(db, "video");
        // Any difference between the expected and found table info fails the check. The returned
        // text shows both for comparison.
        if (!_infoVideo.equals(_existingVideo)) {
          return new t_2.c_2(false, "video(com.fenvaro.videostorecompat.po.Video).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        return new t_2.c_2(true, null);
      }
    }, "ff380fdf1b7ae3dde89a2d62f8cc50ee", "a4e7c0794bba0d47ea3fa4a534d744ca");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .d(config.b)
        .c(_openCallback)
        .b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List j(final Map autoMigrationSpecs) {
    // No auto-migrations exist, so both the list here and the set in o() are empty.
    return Arrays.asList();
  }

  @Override
  public Set o() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map p() {
    final HashMap _typeConvertersMap = new HashMap();
    // VideoDao is the only entry, mapped to the list returned by VideoDaoImpl.emptyList().
    _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.emptyList());
    return _typeConvertersMap;
  }

  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the video table is tracked. There are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video");
  }

  @Override
  public VideoDao videoDao() {
    // The unlocked fast path skips locking once the DAO exists. The null check is repeated under
    // the lock, so only one VideoDaoImpl is ever created.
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
