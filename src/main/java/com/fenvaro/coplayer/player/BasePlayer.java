/*
 * Gives each player engine one status field and one buffering figure, and forwards engine events
 * to at most one player listener and one error listener, set by whoever drives the engine.
 * Subclasses report a state change through updateStatus, which both stores the status and sends it
 * as an event, so getState and the listener agree. An event raised while no listener is set is
 * dropped, not queued.
 */
package com.fenvaro.coplayer.player;

import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import bundle.BundleFactory;
import listener.ErrorEventListener;
import listener.PlayerEventListener;
import media.MediaItem;

/**
 * Base of the player engines. It keeps the status (-1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 started, 4 paused, 5 stopped or released, 6 completed) and the last buffering percent, and
 * passes the engine's events to the listeners the player controller sets.
 */
public abstract class BasePlayer implements VideoOutput {

    /**
     * Starts at 0 (idle) until a subclass calls updateStatus.
     */
    private int state = 0;
    private int bufferPercentage;
    private PlayerEventListener playerEventListener;
    private ErrorEventListener errorEventListener;

    public void setOnPlayerEventListener(PlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    public void setOnErrorEventListener(ErrorEventListener listener) {
        this.errorEventListener = listener;
    }

    public int getState() {
        return state;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Sets the status and sends event -268435456 with the new status under "key_int".
     */
    protected final void updateStatus(int status) {
        // The field is set before the event goes out, so a listener that calls getState inside
        // onPlayerEvent sees the new status.
        state = status;
        Bundle bundle = BundleFactory.obtain();
        bundle.putInt("key_int", status);
        onPlayerEvent(-268435456, bundle);
    }

    protected final void onPlayerEvent(int eventCode, Bundle bundle) {
        if (playerEventListener != null) {
            playerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected final void onErrorEvent(int errorCode, Bundle bundle) {
        if (errorEventListener != null) {
            errorEventListener.onErrorEvent(errorCode, bundle);
        }
    }

    /**
     * Stores the percent for getBufferPercentage; no listener is called from here.
     */
    protected final void onBufferUpdate(int percent, Bundle bundle) {
        bufferPercentage = percent;
    }

    public abstract void setDataSource(MediaItem mediaItem);

    @Override
    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    @Override
    public abstract void setSurface(Surface surface);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setSpeed(float speed);

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getAudioSessionId();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void start();

    public abstract void start(int position);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int position);

    public abstract void stop();

    public abstract void reset();

    public abstract void release();
}
