/*
 * Keeps the player screen's playbackService field in step with the binding. On connect it casts
 * the binder to PlaybackService's binder and takes the service from it; when the connection drops
 * it sets the field back to null, so users of the field must check for null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvaro.hdvideoplayer4.service.PlaybackService;
import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;

/** Hands the bound playback service to the older player screen. */
public class PlayerServiceConnection implements ServiceConnection {
    private final VideoPlayActivity activity;

    public PlayerServiceConnection(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.playbackService = ((PlaybackService.PlaybackBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.playbackService = null;
    }
}
