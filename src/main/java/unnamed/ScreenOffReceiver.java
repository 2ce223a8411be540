/*
 * Receives broadcasts for the VideoPlayActivity it holds. A screen-off action pauses the shared
 * player. Any other action, while the floating window is showing, unregisters this receiver,
 * closes the window and releases the player.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.player.PlayerManager;
import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;

/** The floating window's receiver: the screen going off pauses, the window's close ends playback. */
public class ScreenOffReceiver extends BroadcastReceiver {
    private final VideoPlayActivity activity;

    public ScreenOffReceiver(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen-off takes the else branch, which does nothing when no
        // floating window is showing.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            PlayerManager.getInstance().pause();
        } else if (activity.floatingWindow != null && activity.floatingWindow.isShowing()) {
            // Unregistering from the application context requires the receiver to have been
            // registered there. Otherwise the call throws.
            context.getApplicationContext().unregisterReceiver(this);
            activity.floatingWindow.dismiss();
            PlayerManager.getInstance().release();
        }
    }
}
