package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Display cutout settings of a window (Android P and later).
 */
public final class DisplayCutoutHelper {

    private DisplayCutoutHelper() {
    }

    /**
     * mode is one of WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_*; before P nothing
     * is set.
     */
    public static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode = mode;
        }
    }
}
