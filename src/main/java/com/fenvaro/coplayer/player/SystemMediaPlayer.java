/*
 * Adapts android.media.MediaPlayer to BasePlayer. setDataSource creates or reuses the MediaPlayer,
 * attaches the listeners and starts asynchronous preparation, and the listeners turn MediaPlayer
 * callbacks into onPlayerEvent, onBufferUpdate and onErrorEvent calls carrying numeric codes and
 * Bundle extras. The status codes given to updateStatus are 0 after reset, 1 while preparing, 2
 * prepared, 3 started, 4 paused, 5 stopped or released, 6 completed and -1 error; start, pause,
 * resume, seekTo and stop check them before calling MediaPlayer. release drops the MediaPlayer, so
 * the next setDataSource must create a new one.
 */
package com.fenvaro.coplayer.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.util.HashMap;

import bundle.BundleFactory;
import app.AppContextHolder;
import media.MediaItem;

/**
 * Wraps android.media.MediaPlayer. The status set through updateStatus decides which MediaPlayer
 * calls are made. requestedState holds the state the caller last asked for, so it can be applied once
 * preparation finishes.
 */
public class SystemMediaPlayer extends BasePlayer {

    private final String TAG = getClass().getSimpleName();
    /**
     * Info code not among the MediaPlayer constants used here; onInfo handles it as a bandwidth
     * report.
     */
    private final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    /**
     * Position queued by start(int) while preparing. It is used only by the next onPrepared, which
     * clears it.
     */
    private int seekPosition;
    /**
     * Set from the 703 info code, or from a subtitle timeout falling through to it, as extra times
     * 1000. It is copied into the buffering start and end bundles under key_long and stays 0 until
     * such a report arrives.
     */
    private int bandWidth;
    /**
     * Requested state, applied by onPrepared: 3 starts, 4 pauses, and 5 resets; 0 (nothing asked)
     * keeps the prepared source. start() sets it even when the player is not yet prepared.
     */
    private int requestedState;


    /**
     * Creates the MediaPlayer eagerly, but listeners are attached only in setDataSource.
     */
    public SystemMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Detaches callbacks before release and before the player is reused for a new source;
     * setDataSource attaches them again afterwards.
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

    //MEDIA_INFO, Player information events

    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        // Every info code is reported as handled by returning true. Most are translated into an
        // onPlayerEvent code; track lagging is only logged, and unknown or unlisted codes are
        // dropped.
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.i(TAG, "Media info video rendering start");
                    // Rendering has begun, so any seek queued by start(int) is no longer pending.
                    seekPosition = 0;
                    onPlayerEvent(-1048576, null);
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.i(TAG, "Media info metadata update: " + extra);
                    onPlayerEvent(-33554432, null);
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.i(TAG, "Media info video track lagging " + extra);
                    break;
                case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.i(TAG, "Media info subtitle timed out: " + extra);
                    onPlayerEvent(-134217728, null);
                    // falls through to the bandwidth update
                case MEDIA_INFO_NETWORK_BANDWIDTH: {
                    Log.i(TAG, "BandWidth: " + extra);
                    // Example: an extra of 1500 gives a bandWidth of 1500000.
                    bandWidth = extra * 1000;
                    break;
                }
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.i(TAG, "Media info bad interleaving: " + extra);
                    onPlayerEvent(-16777216, null);
                    // falls through to the not seekable report
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.i(TAG, "Media info not seekable: " + extra);
                    onPlayerEvent(-32768, null);
                    break;
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.i(TAG, "Media info buffering start: " + extra);
                    // The buffering start and end codes, -2048 and -4096, are both among the codes
                    // PlaybackTicker.onPlayerEvent treats as playing.
                    Bundle startBundle = BundleFactory.obtain();
                    startBundle.putLong("key_long", bandWidth);
                    onPlayerEvent(-2048, startBundle);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.i(TAG, "Media info video rendering end: " + extra);
                    Bundle extras = BundleFactory.obtain();
                    extras.putLong("key_long", bandWidth);
                    onPlayerEvent(-4096, extras);
                    break;
                case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.i(TAG, "Media info unsupported subtitle: " + extra);
                    onPlayerEvent(-67108864, null);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        // Status 2 is set before the queued requests run, because start and pause check getState.
        // With requestedState 3, start() now sees status 2 and really starts; with 4, pause()
        // skips MediaPlayer.pause and only marks the player paused.
        @Override
        public void onPrepared(MediaPlayer mp) {
            updateStatus(2);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);
            onPlayerEvent(-8, bundle);
            // Calls mediaPlayer.seekTo directly instead of this.seekTo, so no -8192 seek event is
            // sent for the queued position. The seek runs before start, so playback begins at that
            // position.
            if (seekPosition != 0) {
                mediaPlayer.seekTo(seekPosition);
                seekPosition = 0;
            }
            // Example: start(5000) during preparation left seekPosition 5000 and requestedState 3,
            // so here the player seeks to 5000 and then starts. Other values, including 0 and 6,
            // leave the player prepared.
            if (requestedState == 3) {
                start();
            } else if (requestedState == 4) {
                pause();
            } else if (requestedState == 5) {
                reset();
            }
        }
    };

    //BUFFERING_UPDATE, forwards the buffering percentage.

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener
            = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The percentage is forwarded unchanged, with no extras bundle.
            onBufferUpdate(percent, null);
        }
    };

    //VIDEO_SIZE_CHANGED, set a callback to listen to video size changes.

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener
            = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size is read again from the player and sent under the same keys as the prepared
            // event, with code -262144.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            final Bundle bundle = BundleFactory.obtain();
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);
            onPlayerEvent(-262144, bundle);
        }
    };

    //SEEK_COMPLETE, set a callback that notifies when the player completes a seek.

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener
            = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            onPlayerEvent(-16384, null);
        }
    };

    //COMPLETE, set a callback to listen to the end of media playback.

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Status and request both become 6. start() accepts 6 and plays from the completed
            // state, while onPrepared acts on none of its branches for it.
            updateStatus(6);
            requestedState = 6;
            onPlayerEvent(-512, null);
        }
    };

    //ERROR, set a callback to listen to errors.

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Status and request are set to -1 first, so isPlaying answers false without querying
            // the player and getDuration returns 0.
            updateStatus(-1);
            requestedState = -1;
            int code = -16775168;
            // Maps the framework error to a code. For example, MEDIA_ERROR_IO gives -16760832, and
            // any unlisted value keeps the default -16775168, which setDataSource also reports.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_IO://-1004
                    code = -16760832;
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED://-1007
                    code = -16744448;
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK://200
                    code = -16769024;
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT://-110
                    code = -16646144;
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN://1
                    code = -16776192;
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED://-1010
                    code = -16711680;
                    break;
            }
            Bundle bundle = BundleFactory.obtain();
            onErrorEvent(code, bundle);
            // Returning true tells MediaPlayer the error was handled, so OnCompletionListener is
            // not called afterwards.
            return true;
        }
    };

    @Override
    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null) return 0;
        // Only the prepared, started, paused and completed states query the player; the idle,
        // preparing, stopped and error states report 0.
        return (getState() == 2
                || getState() == 3
                || getState() == 4
                || getState() == 6) ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer == null) return 0;
        // Reports 0 only in the idle, error and preparing states; every other status, stopped
        // included, asks the player.
        return (getState() == 0
                || getState() == -1
                || getState() == 1)
                ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        if (mediaPlayer != null) return mediaPlayer.getVideoHeight();
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (mediaPlayer != null) return mediaPlayer.getVideoWidth();
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && getState() != -1) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }


    @Override
    public void pause() {
        // If pause throws, the player is reset and requestedState ends as 0. While preparing, the pause
        // waits for onPrepared; a prepared player has not started, and MediaPlayer throws on pause
        // there, so it only takes the paused status (start() plays from it).
        try {
            if (mediaPlayer != null && getState() == 1) {
                requestedState = 4;
            } else if (mediaPlayer != null) {
                if (getState() != 2) {
                    mediaPlayer.pause();
                }
                updateStatus(4);
                onPlayerEvent(-32, null);
                requestedState = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Status 5 is set first, and -1024 is sent only after mediaPlayer is null, so getters
            // called while that event is handled return 0 or false.
            updateStatus(5);
            resetListener();
            mediaPlayer.release();
            // A released MediaPlayer fails every call; setDataSource makes a new one.
            mediaPlayer = null;
            onPlayerEvent(-1024, null);
        }

    }

    /**
     * Clears requestedState even without a player, so a queued start or pause is dropped.
     * setDataSource relies on stop() followed by reset() leaving it at 0.
     */
    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            updateStatus(0);
            onPlayerEvent(-256, null);
        }
        requestedState = 0;
    }

    /**
     * Only a paused player resumes, and this sends -64 where start() sends -16. A player paused
     * while only prepared is started here for the first time.
     */
    @Override
    public void resume() {
        try {
            if (mediaPlayer != null && getState() == 4) {
                mediaPlayer.start();
                updateStatus(3);
                onPlayerEvent(-64, null);
                requestedState = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer == null) return;
        // Ignored in the idle, preparing, stopped and error states; a seek during preparation has
        // to be queued through start(int). The end of the seek is reported separately, by
        // onSeekComplete as -16384.
        if ((getState() == 2 || getState() == 3
                || getState() == 4 || getState() == 6)) {
            mediaPlayer.seekTo(pos);
            final Bundle bundle = BundleFactory.obtain();
            bundle.putInt("key_int", pos);
            onPlayerEvent(-8192, bundle);
        }
    }

    /**
     * An existing player is stopped, reset and stripped of listeners before reuse, so the new
     * source begins with requestedState 0 and status 1. A start() called during preparation is
     * therefore carried out by onPrepared.
     */
    @Override
    public void setDataSource(MediaItem mediaItem) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                stop();
                reset();
                resetListener();
            }
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnInfoListener(onInfoListener);
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            updateStatus(1);
            String path = mediaItem.getPath();
            Uri uri = mediaItem.getUri();
            HashMap<String, String> headerMap = mediaItem.getHeaders();
            FileDescriptor fileDescriptor = mediaItem.getFileDescriptor();
            AssetFileDescriptor assetFileDescriptor = mediaItem.getAssetFileDescriptor();
            // Sources are tried in the order path, uri, file descriptor, asset file descriptor,
            // and only the first one present is used. The asset descriptor is applied only on
            // Android N or later.
            if (!TextUtils.isEmpty(path)) {
                mediaPlayer.setDataSource(path);
            } else if (uri != null) {
                Context context = AppContextHolder.getContext();
                if (headerMap == null) {
                    mediaPlayer.setDataSource(context, uri);
                } else {
                    mediaPlayer.setDataSource(context, uri, headerMap);
                }
            } else if (fileDescriptor != null) {
                mediaPlayer.setDataSource(fileDescriptor);
            } else if (assetFileDescriptor != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaPlayer.setDataSource(assetFileDescriptor);
                }
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs asynchronously, so the -2 event below is sent before it completes;
            // onPrepared or onError reports the outcome.
            mediaPlayer.prepareAsync();
            final Bundle bundle = BundleFactory.obtain();
            bundle.putParcelable("key_parcelable", mediaItem);
            onPlayerEvent(-2, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup marks status and request as -1 and reports the default
            // error code with an empty bundle.
            updateStatus(-1);
            requestedState = -1;
            onErrorEvent(-16775168, BundleFactory.obtain());
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(sh);
                // Attaching a display sends event 0; an exception resets the player instead of
                // propagating.
                onPlayerEvent(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            // Speed changes go through PlaybackParams whatever the status; with no player, only a
            // warning is logged.
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            params.setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
        } else {
            Log.w(TAG, "not support play speed");
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
                // Sends -1 after the surface is attached; as in setDisplay, an exception resets
                // the player.
                onPlayerEvent(-1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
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
        try {
            // Starts only from prepared, paused or completed status. Otherwise only requestedState is
            // recorded, for onPrepared.
            if (mediaPlayer != null && (getState() == 2
                    || getState() == 4
                    || getState() == 6)) {
                mediaPlayer.start();
                updateStatus(3);
                onPlayerEvent(-16, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
        // Set after the try, so even when start fails and reset() clears the request,
        // requestedState ends as 3.
        requestedState = 3;
    }

    @Override
    public void stop() {
        // Only a prepared, started, paused or completed player is stopped, but requestedState
        // becomes 5 regardless, so a stop during preparation makes onPrepared reset the player.
        if (mediaPlayer != null && (getState() == 2 || getState() == 4
                || getState() == 3 || getState() == 6)) {
            mediaPlayer.stop();
            updateStatus(5);
            onPlayerEvent(-128, null);
        }
        requestedState = 5;
    }

    @Override
    public void start(int position) {
        // Non-positive positions are ignored. While preparing, the stored position takes effect at
        // the next onPrepared; a prepared, paused or completed player seeks now.
        if (mediaPlayer != null && position > 0) {
            if (getState() == 1) {
                seekPosition = position;
            } else {
                // In states 0, 5 and -1 this seekTo does nothing, so the position is dropped.
                seekTo(position);
            }
        }
        start();
    }
}
