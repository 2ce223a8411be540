package store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens an app's page in the store app, or on the store's web site where there is no store app. */
public final class StoreLauncher {

    private StoreLauncher() {
    }

    /** pkgAndQuery: a package name, optionally followed by "&referrer=...". */
    public static void openStore(Activity activity, String pkgAndQuery) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgAndQuery)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkgAndQuery)));
        }
    }

    public static void rateApp(Activity activity) {
        openStore(activity, activity.getPackageName());
    }
}
