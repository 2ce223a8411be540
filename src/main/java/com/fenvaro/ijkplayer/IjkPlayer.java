/*
 * Wraps an IjkMediaPlayer behind the BasePlayer interface, turning control calls and native
 * callbacks into status updates and numbered player events. setDataSource runs openVideo, which
 * creates a player or stops and resets the existing one, registers the listeners, picks a URL, URI
 * or descriptor source and starts asynchronous preparation. Control methods check the status set
 * through updateStatus and store the wanted state in requestedState. onPrepared applies that state
 * once preparation ends, after seeking to any pending startPosition. Playback starts only when
 * audio focus is granted, and losing focus pauses it.
 */
package com.fenvaro.ijkplayer;

import bundle.BundleFactory;

import audio.AudioFocusManager;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.fenvaro.coplayer.player.BasePlayer;

import java.io.FileDescriptor;
import java.util.HashMap;

import media.MediaItem;
import app.AppContextHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Ijk implementation player
 */
public class IjkPlayer extends BasePlayer implements AudioFocusManager.Listener {

    static {
        // Runs once, when the class is first initialized, so the native libraries are loaded
        // before any IjkMediaPlayer is constructed.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private final String TAG = getClass().getSimpleName();

    /**
     * Media Player
     */
    private IjkMediaPlayer mediaPlayer;

    /**
     * Cached from onPrepared and onVideoSizeChanged for their event bundles; the public size
     * getters ask the player directly instead.
     */
    private int videoWidth, videoHeight;

    /**
     * Stays null when no application context exists at construction. In that case start() and
     * resume() never start playback, because both require this manager to grant focus.
     */
    private AudioFocusManager audioFocusManager;

    /**
     * requestedState uses the same codes as updateStatus: 0 after reset, 3 play, 4 pause, 5 stop,
     * 6 completed, -1 error. startPosition is in milliseconds, and 0 means none is pending.
     */
    private int startPosition, requestedState;// Pending start position and requested play state

    public IjkPlayer() {
        // Created eagerly so that setDisplay, setSurface, setVolume and setSpeed work before any
        // data source is set.
        mediaPlayer = createMediaPlayer();
        if (AppContextHolder.getContext() != null) {
            audioFocusManager = new AudioFocusManager(AppContextHolder.getContext());
            audioFocusManager.setListener(this);
        }
    }

    /**
     * Create instance of MediaPlayer
     */
    private IjkMediaPlayer createMediaPlayer() {
        IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
        // Options go on before any data source. reset() applies them again after each native
        // reset, so a reused player keeps the same configuration.
        setIjkOption(mediaPlayer);
        return mediaPlayer;
    }

    /**
     * Opening Video
     */
    private void openVideo(MediaItem mediaItem) {
        // Any exception from this sequence puts the player into the error state (-1) and reports
        // the error with a null bundle.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = createMediaPlayer();
            } else {
                // Reusing the player: stop() and then reset() also clear any requested play state
                // (requestedState ends at 0), so an earlier start() request does not carry over to
                // the new item.
                stop();
                reset();
                // Listeners are cleared and then registered again below, so each callback field is
                // attached exactly once per opened item.
                resetListener();
            }
            // Register the corresponding callback function
            mediaPlayer.setOnInfoListener(onInfoListener);
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            // Modify status: preparing
            updateStatus(1);
            // Distribute events and data
            String url = mediaItem.getUrl();
            Uri uri = mediaItem.getUri();
            HashMap<String, String> headers = mediaItem.getHeaders();
            FileDescriptor descriptor = mediaItem.getFileDescriptor();
            // Sources are checked in a fixed order: URL, then URI, then descriptor. An item with
            // both a URL and a URI plays the URL, and its headers go with whichever of the first
            // two is used.
            if (!TextUtils.isEmpty(url)) {
                if (headers == null) {
                    // Supports data acquisition via URLs
                    mediaPlayer.setDataSource(url);
                } else {
                    // You can add custom request headers and send them to server
                    mediaPlayer.setDataSource(url, headers);
                }
            } else if (uri != null) {
                // Supports data acquisition via URIs
                Context context = AppContextHolder.getContext();
                // A URI source is resolved with the application context from AppContextHolder, not
                // with a context passed in by the caller.
                if (headers == null) {
                    mediaPlayer.setDataSource(context, uri);
                } else {
                    mediaPlayer.setDataSource(context, uri, headers);
                }
            } else if (descriptor != null) {
                // Fildescriptor is supported
                mediaPlayer.setDataSource(descriptor);
            }
            // Specify the Audio Flow Type
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Start async data loading (async prevent blocking main thread)
            mediaPlayer.prepareAsync();

            // The opened item goes to listeners under "key_parcelable" after prepareAsync has been
            // called, while the status is still 1.
            Bundle bundle = BundleFactory.obtain();
            bundle.putParcelable("key_parcelable", mediaItem);
            onPlayerEvent(-2, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            updateStatus(-1);
            requestedState = -1;
            // There are errors in the data Settings, callback the event of playing errors
            onErrorEvent(-16775168, null);
        }
    }

    /**
     * Unregister the corresponding callback function
     */
    private void resetListener() {
        if (mediaPlayer == null) return;
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
    }

    /**
     * Some IJkPlayer Settings
     */
    private void setIjkOption(IjkMediaPlayer ijkMediaPlayer) {
        // Enable the MediaCodec player
        ijkMediaPlayer.setOption(4, "mediacodec", 1);
        // Enable HEVC
        ijkMediaPlayer.setOption(4, "mediacodec-hevc", 1);
        // Accurate seeking
        ijkMediaPlayer.setOption(4, "enable-accurate-seek", 1);
        // Automatic rotation
        ijkMediaPlayer.setOption(4, "mediacodec-auto-rotate", 1);
        // Drop frames when decoding falls behind
        ijkMediaPlayer.setOption(4, "framedrop", 1);
        // Auto start is off. onPrepared decides whether to start, pause or reset according to
        // requestedState.
        ijkMediaPlayer.setOption(4, "start-on-prepared", 0);
        // The options below use categories 1 and 2, while those above use category 4.
        ijkMediaPlayer.setOption(1, "timeout", 10000000L);
        ijkMediaPlayer.setOption(1, "reconnect", 1);
        ijkMediaPlayer.setOption(1, "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(2, "skip_loop_filter", 48);
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 when there is no player, such as after release().
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public int getCurrentPosition() {
        // The position is read only in states 2, 3, 4 and 6. Idle, preparing, stopped and error
        // states all report 0.
        if (mediaPlayer != null && (getState() == 2 || getState() == 3 || getState() == 4 || getState() == 6)) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Unlike the position, the duration is still read after stop (state 5). Only states 0, 1
        // and -1 report 0.
        if (mediaPlayer != null && getState() != 0 && getState() != 1 && getState() != -1) {
            return (int) mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        // The error state reports false without querying the native player.
        if (mediaPlayer != null && getState() != -1) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only the two loss cases are handled, so a later focus gain does not resume playback by
        // itself.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 临时失去焦点,例如播放通知时
            case AudioManager.AUDIOFOCUS_LOSS: // 永久失去焦点
                pause();
                break;
        }
    }

    @Override
    public void pause() {
        // No state check is made here. A pause during preparation sets the status to 4 and
        // requestedState to 4, and onPrepared then pauses again after moving the status to 2.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                updateStatus(4);
                onPlayerEvent(-32, null);
                requestedState = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If pausing throws, the player is reset to state 0 and requestedState is cleared.
            reset();
        }
    }

    @Override
    public void release() {
        if (audioFocusManager != null) {
            audioFocusManager.release();
        }
        // The status changes to 5 and the listeners are detached before the native release, so no
        // registered callback of this object is left on the released player.
        if (mediaPlayer != null) {
            updateStatus(5);
            resetListener();
            mediaPlayer.release();
            // A released player fails every call; openVideo makes a new one.
            mediaPlayer = null;
            onPlayerEvent(-1024, null);
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            updateStatus(0);
            onPlayerEvent(-256, null);
            setIjkOption(mediaPlayer);
        }
        // Cleared even when there is no player, so no earlier start, pause or stop request
        // survives a reset.
        requestedState = 0;
    }

    @Override
    public void resume() {
        try {
            // Resume works only from the paused state (4). Unlike start(), it records nothing when
            // focus is refused, and it reports -64 instead of -16.
            if (mediaPlayer != null && getState() == 4) {
                if (audioFocusManager != null && audioFocusManager.requestFocus()) {
                    mediaPlayer.start();
                    updateStatus(3);
                    onPlayerEvent(-64, null);
                    requestedState = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    @Override
    public void seekTo(int timeMs) {
        // Allowed in the same states as getCurrentPosition. The event carries the target
        // milliseconds under "key_int", and onSeekComplete reports when the seek has finished.
        if (mediaPlayer != null && (getState() == 2 || getState() == 3 || getState() == 4 || getState() == 6)) {
            mediaPlayer.seekTo(timeMs);
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("key_int", timeMs);
            onPlayerEvent(-8192, bundle);
        }
    }

    @Override
    public void setDataSource(MediaItem mediaItem) {
        // A null item is ignored, and the current source and state stay as they are.
        if (mediaItem != null) {
            openVideo(mediaItem);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
                // The event is sent only when attaching succeeds. A thrown exception is logged,
                // and no event is sent.
                onPlayerEvent(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            // Forwarded without any state check.
            mediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
                // Reports -1 here, where setDisplay reports 0, so listeners can tell the two ways
                // of attaching output apart.
                onPlayerEvent(-1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void start() {
        // State 6 is accepted, so start() after completion calls start on the native player again.
        // Calls made while preparing only record the request.
        if (mediaPlayer != null && (getState() == 2 || getState() == 4 || getState() == 6)) {
            // If focus is refused, nothing plays now. requestedState is still set to 3, so onPrepared
            // will try start() again.
            if (audioFocusManager != null && audioFocusManager.requestFocus()) {
                mediaPlayer.start();
                updateStatus(3);
                onPlayerEvent(-16, null);
            }
        }
        // Remember the request so it is applied once preparation completes
        requestedState = 3;
    }

    @Override
    public void stop() {
        // The native stop runs only in the active states. requestedState becomes 5 in every case,
        // so a stop during preparation makes onPrepared reset the player.
        if (mediaPlayer != null && (getState() == 2 || getState() == 3 || getState() == 4 || getState() == 6)) {
            mediaPlayer.stop();
            updateStatus(5);
            onPlayerEvent(-128, null);
        }
        requestedState = 5;
    }

    @Override
    public void start(int position) {
        // Zero or negative positions keep any earlier pending position. While preparing, onPrepared
        // seeks to the stored value and then clears it; a prepared, paused or completed player
        // seeks now.
        if (position > 0) {
            // Example: start(5000) while preparing stores 5000, and onPrepared seeks there before
            // starting. start(5000) while paused seeks at once and then starts.
            if (getState() == 1) {
                startPosition = position;
            } else {
                seekTo(position);
            }
        }
        // start() itself also records the play request, so this check only skips it when no player
        // exists.
        if (mediaPlayer != null) {
            start();
        }
    }

    /**
     * Player details callback
     */
    private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
            // Maps each native info code to one player event. Unknown codes are ignored, and the
            // callback returns true in every case.
            switch (what) {
                case 3:
                    // Besides sending its event, code 3 clears any start position still pending.
                    startPosition = 0;
                    onPlayerEvent(-1048576, null);
                    break;
                case 10009:
                    onPlayerEvent(-4194304, null);
                    break;
                case 701:
                    onPlayerEvent(-2048, null);
                    break;
                case 702:
                    onPlayerEvent(-4096, null);
                    break;
                case 800:
                    onPlayerEvent(-16777216, null);
                    break;
                case 801:
                    onPlayerEvent(-32768, null);
                    break;
                case 802:
                    onPlayerEvent(-33554432, null);
                    break;
                case 900:
                    onPlayerEvent(131072, null);
                    break;
                case 901:
                    onPlayerEvent(-67108864, null);
                    break;
                case 902:
                    onPlayerEvent(-134217728, null);
                    break;
                case 10001: {
                    Bundle bundle = BundleFactory.obtain();
                    // Only this code passes the extra value along, under "key_int".
                    bundle.putInt("key_int", extra);
                    onPlayerEvent(-524288, bundle);
                    break;
                }
                case 10002:
                    onPlayerEvent(-1048577, null);
                    break;
                case 10003:
                    onPlayerEvent(-2097152, null);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Player preparation completed
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mediaPlayer) {
            // The status is set to 2 before start() or pause() is called below, because start()
            // only acts from states 2, 4 or 6.
            updateStatus(2);
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);
            onPlayerEvent(-8, bundle);
            if (startPosition != 0) {
                // The seek goes to the native player directly rather than through seekTo(), so no
                // seek-request event is sent for the start position.
                mediaPlayer.seekTo(startPosition);
                startPosition = 0;
            }
            // Apply the play state requested while preparing
            if (requestedState == 3) {
                start();
            } else if (requestedState == 4) {
                pause();
            } else if (requestedState == 5) {
                // A stop requested during preparation throws away the prepared source once it is
                // ready. With nothing asked (0) the source stays prepared for a later start().
                reset();
            }
        }
    };

    /**
     * Buffering progress callback
     */
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
            // The percent goes to the base class with no extra data.
            onBufferUpdate(percent, null);
        }
    };

    /**
     * Video size has changed after the video is loaded (initial or selected)
     */
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {
            // The size is read back from the player rather than taken from the width and height
            // arguments, and the aspect-ratio parts are passed through unchanged.
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);
            bundle.putInt("video_sar_num", sarNum);
            bundle.putInt("video_sar_den", sarDen);
            onPlayerEvent(-262144, bundle);
        }
    };

    /**
     * The video has finished and is callback
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {
            // Both the status and requestedState become 6, which lets a later start() run, since
            // start() accepts state 6.
            updateStatus(6);
            requestedState = 6;
            onPlayerEvent(-512, null);// Comleted the playing
        }
    };

    /**
     * Playback error callback
     */
    private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
            // The native what and extra codes are not forwarded. Listeners get the same error code
            // as a failed openVideo, but with an empty bundle instead of null.
            updateStatus(-1);
            requestedState = -1;
            Bundle bundle = BundleFactory.obtain();
            onErrorEvent(-16775168, bundle);
            return true;
        }
    };

    /**
     * After the seek operation is complete
     */
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mediaPlayer) {
            // Completes the seek started by seekTo() or onPrepared. The same event is sent in both
            // cases.
            onPlayerEvent(-16384, null);
        }
    };
}
