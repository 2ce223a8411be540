package screen;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen size and the system bars of a full-screen activity.
 */
public final class ScreenHelper {

    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private ScreenHelper() {
    }

    /**
     * showBars true shows the status and navigation bars over the content (while the player's
     * controls show); false hides them until the user swipes from an edge.
     */
    public static void setFullscreen(Activity activity, boolean showBars) {
        int flags = showBars ? LAYOUT_FLAGS : LAYOUT_FLAGS | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * withSystemBars true gives the display's full height, false the height apps may use.
     */
    public static int getScreenHeight(Context context, boolean withSystemBars) {
        if (!withSystemBars) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
