package player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvaro.hdvideoplayer4.R;

import bundle.BundleFactory;
import cover.BaseCover;
import listener.TimerUpdateListener;
import listener.TouchGestureListener;
import util.TimeFormatter;

/**
 * Takes the drags on the video. A sideways drag picks a new position over the whole width = the
 * whole duration, shown on the controls (private event 2000) and sought when the finger lifts; a
 * vertical drag on the right half sets the music volume, the whole height = the whole range
 * (private event 2001 with the mute state). Nothing is taken while "show_error" is set (error
 * shown or controls locked).
 */
public class GestureView extends BaseCover implements TouchGestureListener, TimerUpdateListener {

    private TextView gestureText;
    private AudioManager audioManager;
    private int currentPosition;
    private int duration;
    private int seekPosition = -1;
    private int startVolume = -1;

    public GestureView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cover_gesture, null);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(2);
    }

    @Override
    public void bindViews() {
        gestureText = (TextView) findViewById(R.id.gesture_text);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onTimerUpdate(int currentMs, int durationMs, int bufferPercent) {
        currentPosition = currentMs;
        duration = durationMs;
    }

    @Override
    public void onDown(MotionEvent e) {
        seekPosition = -1;
        startVolume = -1;
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || getStateStore().getBoolean("show_error")) {
            return;
        }
        int width = getView().getWidth();
        int height = getView().getHeight();
        float dx = e2.getX() - e1.getX();
        float dy = e1.getY() - e2.getY();
        if (seekPosition < 0 && startVolume < 0) {
            // The first move decides the kind of drag for the rest of the gesture.
            if (Math.abs(dx) > Math.abs(dy)) {
                seekPosition = currentPosition;
                getStateStore().putBoolean("is_enable_timer_update", false);
            } else if (e1.getX() > width / 2f) {
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } else {
                return;
            }
        }
        Bundle bundle = BundleFactory.obtain();
        if (startVolume < 0) {
            seekPosition = Math.max(0, Math.min(duration, currentPosition + (int) (dx / width * duration)));
            String format = TimeFormatter.getFormat(duration);
            gestureText.setText(TimeFormatter.format(seekPosition, format) + " / " + TimeFormatter.format(duration, format));
            bundle.putInt("current_position", seekPosition);
            bundle.putInt("duration", duration);
            bundle.putBoolean("is_mute", getStateStore().getBoolean("is_mute"));
            notifyPrivateEvent("controller_cover", 2000, bundle);
        } else {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(max, startVolume + Math.round(dy / height * max)));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            gestureText.setText(volume * 100 / max + "%");
            bundle.putBoolean("is_mute", volume == 0);
            notifyPrivateEvent("controller_cover", 2001, bundle);
        }
        setCoverVisibility(View.VISIBLE);
    }

    @Override
    public void onEndGesture() {
        if (seekPosition >= 0) {
            Bundle bundle = BundleFactory.obtain();
            bundle.putInt("key_int", seekPosition);
            requestSeek(bundle);
        }
        seekPosition = -1;
        startVolume = -1;
        setCoverVisibility(View.INVISIBLE);
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
    }
}
