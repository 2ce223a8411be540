/*
 * Runs on every layout pass of the player window and stores in the cover manager's data whether
 * the decor view is wider than tall. For example, 1920 by 1080 gives true and a square window
 * gives false.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.fenvaro.hdvideoplayer4.ui.activity.VideoPlayActivity;

/** Tells the older player screen's covers whether the laid-out window is landscape. */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final VideoPlayActivity activity;

    public GlobalLayoutListener(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View decor = activity.getWindow().getDecorView();
        if (activity.coverManager != null) {
            activity.coverManager.getData().setBoolean("is_landscape", decor.getWidth() > decor.getHeight());
        }
    }
}
