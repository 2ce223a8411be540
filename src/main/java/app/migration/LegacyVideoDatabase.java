/*
 * Reads video records out of an existing SQLite database file named co_media so they can be
 * carried over into another store. The constructor checks once whether that file exists, and only
 * then builds a DatabaseHelper. getPrivateVideos and getMigrationVideos each return an empty
 * collection when the file was missing. Otherwise each query opens the database through the
 * helper, which can first run DatabaseHelper.onUpgrade to add the columns the queries select to an
 * older file. Rows become MigrationPrivateVideo or MigrationVideo objects, and query failures are
 * printed rather than thrown.
 */
package app.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

/** Reads videos from the legacy "co_media" database so they can be migrated. */
public final class LegacyVideoDatabase {
   /**
    * Fixed at construction; deleteDatabase removes the file but leaves this flag and the helper
    * unchanged.
    */
   private boolean databaseExists;
   /**
    * Null exactly when databaseExists is false; building the helper does not open the file, which
    * happens on the first getReadableDatabase call in a query method.
    */
   private SQLiteOpenHelper helper;

   public LegacyVideoDatabase(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      boolean exists = context.getDatabasePath("co_media").exists();
      this.databaseExists = exists;
      if (exists) {
         this.helper = new DatabaseHelper(context);
      }

   }

   /**
    * Removes only the co_media file that getDatabasePath names; the boolean from File.delete is
    * ignored, so a failed delete is silent, and the helper is not closed.
    */
   public final void deleteDatabase(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      File databaseFile = context.getDatabasePath("co_media");
      if (databaseFile.exists()) {
         databaseFile.delete();
      }

   }

   /**
    * Returns one MigrationPrivateVideo per row of the private table that passes the filters below,
    * in cursor order; rows added before an exception stay in the list, so a failure part way
    * through yields a partial result.
    */
   public final List<MigrationPrivateVideo> getPrivateVideos() {
      ArrayList videos = new ArrayList();
      if (!this.databaseExists) {
         return videos;
      } else {
         SQLiteOpenHelper openHelper = this.helper;
         if (openHelper != null) {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;

            try {
               cursor = database.rawQuery("SELECT video_path, video_private_path, video_title, video_display_name, video_extension, video_thumbnail, video_last_watch_time, date_modified, video_size, video_duration, video_width, video_height, video_is_private FROM private", new String[0]);

               if (cursor != null) {
                  int pathIndex = cursor.getColumnIndex("video_path");
                  int privatePathIndex = cursor.getColumnIndex("video_private_path");
                  int titleIndex = cursor.getColumnIndex("video_title");
                  int displayNameIndex = cursor.getColumnIndex("video_display_name");
                  int extensionIndex = cursor.getColumnIndex("video_extension");
                  int thumbnailIndex = cursor.getColumnIndex("video_thumbnail");
                  int lastWatchTimeIndex = cursor.getColumnIndex("video_last_watch_time");
                  int dateModifiedIndex = cursor.getColumnIndex("date_modified");
                  int sizeIndex = cursor.getColumnIndex("video_size");
                  int durationIndex = cursor.getColumnIndex("video_duration");
                  int widthIndex = cursor.getColumnIndex("video_width");
                  int heightIndex = cursor.getColumnIndex("video_height");
                  int isPrivateIndex = cursor.getColumnIndex("video_is_private");
                  // moveToFirst is false for an empty result, so an empty table returns an empty
                  // list without reading any row.
                  if (cursor.moveToFirst()) {
                     do {
                        // A null or empty private path skips the row before any File is built from
                        // it.
                        String privatePath = cursor.getString(privatePathIndex);
                        if (TextUtils.isEmpty(privatePath)) {
                           continue;
                        }

                        // Only private videos whose hidden file still exists are migrated
                        if (!(new File(privatePath)).exists() || cursor.getInt(isPrivateIndex) <= 0) {
                           continue;
                        }

                        // A null video_path makes new File throw, and the catch below then ends
                        // the whole loop.
                        String path = cursor.getString(pathIndex);
                        File file = new File(path);
                        // Missing text columns fall back to parts of video_path: for
                        // /sdcard/Movies/clip.mp4 a null title becomes clip, a null display name
                        // clip.mp4 and a null extension mp4.
                        String title = cursor.getString(titleIndex);
                        if (title == null) {
                           title = FilesKt.getNameWithoutExtension(file);
                        }

                        String storedDisplayName = cursor.getString(displayNameIndex);
                        String displayName = storedDisplayName;
                        if (storedDisplayName == null) {
                           displayName = file.getName();
                        }

                        String storedExtension = cursor.getString(extensionIndex);
                        String extension = storedExtension;
                        if (storedExtension == null) {
                           extension = FilesKt.getExtension(file);
                        }

                        // The thumbnail in the result is never null; an absent one becomes the
                        // empty string.
                        String storedThumbnail = cursor.getString(thumbnailIndex);
                        String thumbnail = storedThumbnail;
                        if (storedThumbnail == null) {
                           thumbnail = "";
                        }

                        long lastWatchTime = cursor.getLong(lastWatchTimeIndex);
                        long dateModified = cursor.getLong(dateModifiedIndex);
                        long size = cursor.getLong(sizeIndex);
                        long duration = cursor.getLong(durationIndex);
                        int width = cursor.getInt(widthIndex);
                        int height = cursor.getInt(heightIndex);
                        Intrinsics.checkNotNull(path);
                        Intrinsics.checkNotNull(privatePath);
                        Intrinsics.checkNotNull(displayName);
                        videos.add(new MigrationPrivateVideo(path, privatePath, title, displayName, extension, thumbnail, lastWatchTime, dateModified, size, duration, width, height));
                     } while(cursor.moveToNext());
                  }
               }
            } catch (Exception e) {
               // Any failure, such as a missing table or column, is printed rather than rethrown,
               // so callers cannot tell an error from a table with no usable rows.
               e.printStackTrace();
            } finally {
               // The cursor is closed on every path, while the database returned by
               // getReadableDatabase is left open in the helper.
               if (cursor != null) {
                  cursor.close();
               }
            }
         }

         return videos;
      }
   }

   /**
    * Maps each non-empty video_path in the video table to its last watch time; when two rows share
    * a path, the later row in cursor order replaces the earlier one because put overwrites, and
    * errors end the read as in getPrivateVideos.
    */
   public final Map<String, MigrationVideo> getMigrationVideos() {
      HashMap videos = new HashMap();
      if (!this.databaseExists) {
         return videos;
      } else {
         SQLiteOpenHelper openHelper = this.helper;
         if (openHelper != null) {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            Cursor cursor = null;

            try {
               cursor = database.rawQuery("SELECT video_path, video_last_watch_time FROM video", new String[0]);

               if (cursor != null) {
                  int pathIndex = cursor.getColumnIndex("video_path");
                  int lastWatchTimeIndex = cursor.getColumnIndex("video_last_watch_time");
                  if (cursor.moveToFirst()) {
                     do {
                        String path = cursor.getString(pathIndex);
                        if (!TextUtils.isEmpty(path)) {
                           long lastWatchTime = cursor.getLong(lastWatchTimeIndex);
                           Intrinsics.checkNotNull(path);
                           videos.put(path, new MigrationVideo(path, lastWatchTime));
                        }
                     } while(cursor.moveToNext());
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               if (cursor != null) {
                  cursor.close();
               }
            }
         }

         return videos;
      }
   }

   /**
    * Opens co_media as schema version 4 with the default cursor factory; SQLiteOpenHelper calls
    * onCreate for a database with no stored version and onUpgrade when the stored version is below
    * 4.
    */
   public static final class DatabaseHelper extends SQLiteOpenHelper {
      DatabaseHelper(Context context) {
         super(context, "co_media", null, 4);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         Intrinsics.checkNotNullParameter(db, "db");
         // After each insert into video, adds one to video_count on the folder row with the same
         // folder_id; a folder_id with no folder row updates nothing.
         db.execSQL("CREATE TRIGGER IF NOT EXISTS add_folder_video_count AFTER INSERT ON video BEGIN UPDATE folder SET video_count = (SELECT video_count FROM folder WHERE folder.folder_id = new.folder_id) + 1 WHERE folder.folder_id = new.folder_id; END");
         // After each delete from video, recounts that folder's videos and sets its cover to the
         // thumbnail of a video whose date_modified equals the folder's newest, then deletes every
         // folder row with no videos left, not only the one just changed.
         db.execSQL("CREATE TRIGGER IF NOT EXISTS reduce_folder_video_count AFTER DELETE ON video BEGIN UPDATE folder SET video_count = (SELECT count(*) FROM video WHERE video.folder_id = folder.folder_id), folder_cover = (SELECT video_thumbnail FROM video WHERE video.date_modified = (SELECT max(video.date_modified) FROM video WHERE video.folder_id = folder.folder_id)) WHERE folder.folder_id = old.folder_id; DELETE FROM folder WHERE (SELECT count(*) FROM video WHERE video.folder_id = folder.folder_id) < 1; END");
      }

      /**
       * Each branch handles one version step, and every step from oldVersion up to newVersion
       * runs in order, so a file of version 1 or 2 also reaches version 4. Within a step, the
       * statements commit together only when all of them succeed.
       * Otherwise the transaction rolls back, and the exception is printed, not rethrown.
       */
      @Override
      public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
         Intrinsics.checkNotNullParameter(database, "database");
         // Version 2 step: adds the private-path and is-private columns to video and creates the
         // private table; the ALTER statements run first, so if one fails the rollback also drops
         // the table creation.
         if (oldVersion < 2 && newVersion >= 2) {
            database.beginTransaction();

            try {
               database.execSQL("ALTER TABLE video ADD COLUMN video_private_path TEXT");
               database.execSQL("ALTER TABLE video ADD COLUMN video_is_private INTEGER NOT NULL DEFAULT 0");
               database.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL )");
               database.setTransactionSuccessful();
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               database.endTransaction();
            }
         }
         // Version 3 step: adds folder_is_new to folder, with existing rows taking the default 0.
         if (oldVersion < 3 && newVersion >= 3) {
            database.beginTransaction();

            try {
               database.execSQL("ALTER TABLE folder ADD COLUMN folder_is_new INTEGER NOT NULL DEFAULT 0");
               database.setTransactionSuccessful();
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               database.endTransaction();
            }

         }
         // Version 4 step: adds video_display_name and video_extension to both video and private;
         // getPrivateVideos selects both and falls back to the file name when they are null.
         if (oldVersion < 4 && newVersion >= 4) {
            database.beginTransaction();

            try {
               database.execSQL("ALTER TABLE video ADD COLUMN video_display_name TEXT");
               database.execSQL("ALTER TABLE video ADD COLUMN video_extension TEXT");
               database.execSQL("ALTER TABLE private ADD COLUMN video_display_name TEXT");
               database.execSQL("ALTER TABLE private ADD COLUMN video_extension TEXT");
               database.setTransactionSuccessful();
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               database.endTransaction();
            }

         }
      }
   }
}
