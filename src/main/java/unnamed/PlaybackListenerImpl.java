package unnamed;

import android.os.Bundle;

import app.player.PlayerManager;
import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;
import listener.PlayerEventListener;

/**
 * The older player screen's player events: a prepared video turns the screen to its rotation, the
 * end of a video plays the next one (in repeat one, itself again), and a state change reaches the
 * background service.
 */
public class PlaybackListenerImpl implements PlayerEventListener {
    private final VideoPlayActivity activity;

    public PlaybackListenerImpl(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -8:
                int rotation = PlayerManager.getInstance().getVideoRotation();
                if (rotation != -1) {
                    activity.updateOrientation(rotation);
                }
                break;
            case -512:
                if (PlayerManager.getInstance().getRepeatMode() == 2) {
                    PlayerManager.getInstance().startAt(0);
                } else {
                    activity.playAdjacent(true);
                }
                break;
            case -268435456:
                if (PlayerManager.getInstance().isBackgroundPlayback() && activity.playbackService != null) {
                    activity.playbackService.updatePlaybackState();
                }
                break;
        }
    }
}
