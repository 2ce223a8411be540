/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), which no registry serves.
 * It hands on to android.media.MediaPlayer; its native FFmpeg libraries cannot load here.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A player over android.media.MediaPlayer with the ijkplayer calls. Of the options only
 * "start-on-prepared" (player category 4) has an effect; the others are accepted and ignored.
 * Callbacks come on the looper of the thread that created the player, as MediaPlayer sends them.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean startOnPrepared = true;
    private float speed = 1f;
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /**
     * Nothing to load: the stand-in has no native libraries.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Nothing to profile without the native library.
     */
    public static void native_profileBegin(String libName) {
    }

    public IjkMediaPlayer() {
        Callbacks callbacks = new Callbacks();
        mediaPlayer.setOnPreparedListener(callbacks);
        mediaPlayer.setOnCompletionListener(callbacks);
        mediaPlayer.setOnBufferingUpdateListener(callbacks);
        mediaPlayer.setOnSeekCompleteListener(callbacks);
        mediaPlayer.setOnVideoSizeChangedListener(callbacks);
        mediaPlayer.setOnErrorListener(callbacks);
        mediaPlayer.setOnInfoListener(callbacks);
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    /**
     * MediaPlayer takes request headers only together with a Context, which this form lacks, so
     * the headers are not handed on.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        mediaPlayer.setDataSource(fd);
    }

    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
        applySpeed();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void seekTo(long msec) {
        // The position is cast to int because MediaPlayer.seekTo takes int milliseconds, so values
        // past Integer.MAX_VALUE wrap; ijkplayer's own seekTo takes the long as it is.
        mediaPlayer.seekTo((int) msec);
    }

    /**
     * Back to idle with the default options, as a new player.
     */
    public void reset() {
        mediaPlayer.reset();
        startOnPrepared = true;
        speed = 1f;
    }

    public void release() {
        released = true;
        mediaPlayer.release();
    }

    /**
     * The rate is applied while playing; set earlier, it is applied when playback starts.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (speed == 1f) return;
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // A rate the decoder cannot play keeps the current one.
            e.printStackTrace();
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public boolean isPlaying() {
        return !released && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return released ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return released ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return released ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released ? 0 : mediaPlayer.getVideoHeight();
    }

    public int getAudioSessionId() {
        return released ? 0 : mediaPlayer.getAudioSessionId();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Passes MediaPlayer's callbacks on with this player as their source.
     */
    private class Callbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
            // Here playback starts only after the prepared listener has returned, by an ordinary
            // start() call that also applies a pending speed; ijkplayer starts playback natively
            // when start-on-prepared is set.
            if (startOnPrepared && !released) start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // MediaPlayer reports no sample aspect ratio: square pixels.
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
        }
    }
}
