package app.ui;

import android.content.Context;

/**
 * The theme state the screens read when they colour their system bars.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Whether night mode is on (PrefsStore "is_night", off by default). */
    public static boolean isNightMode(Context context) {
        return (Boolean) PrefsStore.getObject(context, "is_night", Boolean.FALSE);
    }
}
