/*
 * Thin wrapper that owns one platform MediaMetadataRetriever and forwards data-source, metadata
 * and frame calls to it. It also exposes the platform metadata keys through static getters.
 * Callers set a data source first, read duration, width and height as strings through
 * extractMetadata, and call release when done.
 */
package com.fenvaro.videostorecompat.retriever;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.FileDescriptor;

/** Reads a video's duration, size and frames through android.media.MediaMetadataRetriever. */
public class MediaMetadataRetriever {
    private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

    public static int keyDuration() {
        return android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
    }

    public static int keyWidth() {
        return android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
    }

    public static int keyHeight() {
        return android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
    }

    public void setDataSourcePath(String path) {
        retriever.setDataSource(path);
    }

    public void setDataSourceDescriptor(FileDescriptor descriptor) {
        retriever.setDataSource(descriptor);
    }

    public String extractMetadata(int key) {
        return retriever.extractMetadata(key);
    }

    /**
     * From API 27 the frame is decoded at width by height, using the sync frame closest to timeUs.
     * Older versions return the frame at the video's own size, and the width and height are not
     * used.
     */
    public Bitmap getScaledFrameAtTime(long timeUs, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return retriever.getScaledFrameAtTime(timeUs, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
        }
        return retriever.getFrameAtTime(timeUs);
    }

    public void release() {
        // Any exception from the platform release is caught and printed, so release does not throw
        // to the caller.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
