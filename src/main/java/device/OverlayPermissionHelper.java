package device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.fenvaro.hdvideoplayer4.R;

import java.lang.ref.WeakReference;

/**
 * The permission to draw over other apps, which the floating player window needs.
 */
public final class OverlayPermissionHelper {

    private static final OverlayPermissionHelper INSTANCE = new OverlayPermissionHelper();

    private OverlayPermissionHelper() {
    }

    public static OverlayPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Explains the request in a dialog of the given theme; OK opens the system page where the
     * user grants it. Nothing happens once the activity is gone.
     */
    public void requestPermission(WeakReference<Activity> reference, int themeResId) {
        Activity activity = reference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, themeResId)
                .setMessage(R.string.overlay_permission_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Activity host = reference.get();
                    if (host != null) {
                        host.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + host.getPackageName())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
