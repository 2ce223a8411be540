package pinlock;

import android.app.Activity;
import android.content.Context;

/**
 * Helpers of the PIN screens.
 */
public final class PinHelper {

    private PinHelper() {
    }

    /** Sets the activity's theme to the one ThemeHelper finds for it. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(ThemeHelper.getThemeRes(activity));
    }

    /** Whether fingerprint unlock is on: this library offers no fingerprint unlock, so never. */
    public static Boolean isEnabled(Context context) {
        return Boolean.FALSE;
    }
}
