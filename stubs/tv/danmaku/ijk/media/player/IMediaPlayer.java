/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), which no registry serves.
 * The stand-in hands on to android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

/**
 * The player as its callbacks see it.
 */
public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();

    void seekTo(long msec);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /**
     * Returns true when the error was handled; otherwise completion is reported too.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Info codes as android.media.MediaPlayer sends them (3 video rendering start, 701/702
     * buffering start/end, 800-802, 900-902, ...).
     */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
