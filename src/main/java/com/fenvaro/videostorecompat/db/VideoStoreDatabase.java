package com.fenvaro.videostorecompat.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.video.data.VideoDao;
import common.InstanceHolder;

/**
 * The video store (Room, one table `video`). Room builds the hand-written VideoStoreDatabase_Impl.
 * The legacy database "co_media" is another file.
 */
public abstract class VideoStoreDatabase extends RoomDatabase {
    public static final InstanceHolder<Context, VideoStoreDatabase> Companion = new InstanceHolder<>(context ->
            Room.databaseBuilder(context.getApplicationContext(), VideoStoreDatabase.class, "video_store.db").build());

    public static VideoStoreDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public abstract VideoDao videoDao();

    @Override
    public void clearAllTables() {
        runInTransaction(() -> getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `video`"));
    }
}
