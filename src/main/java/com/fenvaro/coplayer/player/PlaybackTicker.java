/*
 * Runs a repeating callback on the main thread while playback is active. Each handled message
 * calls TickListener.onTick and posts the next message intervalMs later, so ticks continue only
 * while enabled, loopActive and playing are all true. onPlayerEvent and onStopEvent keep playing
 * in step with player event codes: play-type codes start the loop and stop-type codes cancel it.
 * Pending messages are removed before every post, so at most one tick is queued at a time.
 */
package com.fenvaro.coplayer.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlaybackTicker {

    private int messageId;
    private int intervalMs;
    private boolean loopActive;
    private boolean enabled;
    private boolean playing;


    private Handler handler;
    private TickListener callback;

    public PlaybackTicker(int intervalMs) {
        this.messageId = 1;
        this.enabled = true;
        this.intervalMs = intervalMs;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != messageId) return;
                // If any of the three flags is false, the chain ends here without rescheduling.
                // Only startLoop or setEnabled(true) can post a message again to restart it.
                if (enabled && loopActive && playing) {
                    if (callback != null) callback.onTick();
                    scheduleNext();
                }
            }
        };
    }


    public void cancelPending() {
        loopActive = false;
        handler.removeMessages(messageId);
    }

    public void scheduleNext() {
        handler.removeMessages(messageId);
        handler.sendEmptyMessageDelayed(messageId, intervalMs);
    }

    public void onStopEvent(int code, Bundle bundle) {
        playing = false;
        cancelPending();
    }

    public void onPlayerEvent(int code, Bundle bundle) {
        boolean loop = false, stop = false;
        switch (code) {
            case -16384:
            case -4096:
            case -2048:
            case -64:
            case -16:
            case -4:
            case -2: {
                playing = true;

                loop = true;
                break;
            }
            case -1024:
            case -512:
            case -256:
            case -128: {
                playing = false;

                stop = true;
                break;
            }
        }
        // playing is updated even while disabled, so a later setEnabled(true) produces ticks only
        // if the last event was a play-type code.
        if (!enabled) return;
        if (loop) startLoop();
        if (stop) cancelPending();
    }


    public void setCallback(TickListener callback) {
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            cancelPending();
        } else {
            startLoop();
        }
    }

    /**
     * Posts with no delay, so the first tick fires on the next main-loop pass rather than after
     * intervalMs.
     */
    public void startLoop() {
        loopActive = true;
        handler.removeMessages(messageId);
        handler.sendEmptyMessage(messageId);
    }


    public interface TickListener {
        void onTick();
    }

}
