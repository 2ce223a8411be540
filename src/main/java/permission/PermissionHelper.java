package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Notifications before Android 13, where there is no runtime permission to ask: the user turns
 * them on in the app's notification settings, opened for a result.
 */
public final class PermissionHelper {

    private static final int REQUEST_NOTIFICATION_SETTINGS = 3;

    private PermissionHelper() {
    }

    public static boolean isPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNotificationAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void requestPermission(Activity activity) {
        // The extras before Android 8 name the app by package and uid; later ones by package.
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
    }

    /**
     * True when the result is the settings page's and notifications are now on.
     */
    public static boolean handlePermissionResult(Activity activity, int requestCode) {
        return requestCode == REQUEST_NOTIFICATION_SETTINGS && isNotificationAllowed(activity);
    }
}
