package app.videostore;

import android.app.PendingIntent;

/**
 * Progress and outcome of one store operation (scan, move, copy, rename, delete): the percent
 * copied (negative until a copy reports), the count of rows done, an error, or the system's
 * consent request the user must answer first.
 */
public class ScanStateHolder {
    private int progress = -1;
    private int deletedCount;
    private Throwable error;
    private PendingIntent pendingIntent;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public void setResult(int count) {
        this.deletedCount = count;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
