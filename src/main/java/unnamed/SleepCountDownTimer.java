/*
 * A CountDownTimer that does nothing per tick and acts only when it runs out. At that point it
 * resets the activity's sleepMinutes to 0. It then either broadcasts an exit action when
 * background playback is on, or records the play position and closes the activity.
 */
package unnamed;

import android.content.Intent;
import android.os.CountDownTimer;

import app.player.PlayerManager;
import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;

/** The older player screen's sleep timer: when it runs out, playback ends and the screen closes. */
public class SleepCountDownTimer extends CountDownTimer {
    private final VideoPlayActivity activity;

    public SleepCountDownTimer(VideoPlayActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.sleepMinutes = 0;
        if (PlayerManager.getInstance().isBackgroundPlayback()) {
            // setPackage limits the exit broadcast to receivers inside this app.
            activity.sendBroadcast(new Intent("power.hd.videoplayer.exit").setPackage(activity.getPackageName()));
        } else {
            // The current position is saved to play history before the activity finishes.
            activity.recordPlayHistory(PlayerManager.getInstance().getCurrentPosition());
            activity.finish();
        }
    }
}
