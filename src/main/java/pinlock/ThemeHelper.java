package pinlock;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Theme look-ups for the PIN screens.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** The theme the manifest gives the activity, else the application's theme. */
    public static int getThemeRes(Activity activity) {
        try {
            int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
            if (theme != 0) {
                return theme;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return activity.getApplicationInfo().theme;
    }
}
