package util;

import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Light status bar: dark icons over a light bar.
 */
public final class StatusBarStyler {
    private StatusBarStyler() {
    }

    public static void setLight(Window window, boolean light) {
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }
}
