/*
 * Checks whether permissions are held, builds the app-details settings Intent, picks storage
 * permissions by SDK level, and sorts a permission result map into three sets for a callback.
 * handlePermissionResult splits the name-to-granted map into granted and denied names, then splits
 * the denied names by whether the activity should show a rationale. hasStoragePermissions and
 * getStoragePermissions branch on the same SDK thresholds, 34 and 33.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function3;

import permission.PermissionConstants;

public abstract class PermissionUtils {
    public static final Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package scheme with this app's own package name points the settings screen at this
        // app.
        Uri fromParts = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(fromParts);
        return intent;

    }

    public static final boolean hasPermissions(Context context, String[] permissions) {
        // Unlike PermissionsContract.checkSelfPermissions, an empty array counts as not held here.
        if (permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Reports the granted permissions, the denied ones that should show a rationale,
    // and the remaining denied ones
    public static final void handlePermissionResult(Activity activity, Map<String, Boolean> permissionMap, Function3<Set<String>, Set<String>, Set<String>, ?> result) {
        LinkedHashMap<String,Boolean> grantedMap = new LinkedHashMap<>();
        Iterator<Map.Entry<String, Boolean>> entryIterator = permissionMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, Boolean> entry = entryIterator.next();
            // getValue() is auto-unboxed, so a null value in the map throws NullPointerException.
            if (entry.getValue()) {
                grantedMap.put(entry.getKey(), entry.getValue());
            }
        }
        Map grantedEntries = grantedMap;
        Collection grantedKeys = new ArrayList();
        Iterator grantedIterator = grantedEntries.entrySet().iterator();
        while (true) {
            if (!grantedIterator.hasNext()) {
                break;
            }
            Object element = grantedIterator.next();
            String k = (String)((Map.Entry)element).getKey();
            // Null keys are left out of the granted set.
            if (k != null) {
                grantedKeys.add(k);
            }
        }
        Set<String> allGrantedPermissions = CollectionsKt.toSet((Iterable)grantedKeys);
        // Removing the granted names leaves every entry whose value is false in the denied map.
        Map deniedEntries = (Map)MapsKt.minus(permissionMap, allGrantedPermissions);
        Collection deniedKeys = new ArrayList(deniedEntries.size());
        Iterator deniedIterator = deniedEntries.entrySet().iterator();
        while (deniedIterator.hasNext()) {
            deniedKeys.add(((Map.Entry)deniedIterator.next()).getKey());
        }
        Set<String> allPermissions = CollectionsKt.toSet((Iterable)deniedKeys);
        Collection rationaleKeys = new ArrayList();
        Iterator it = allPermissions.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            String permission = (String)element;
            // Denied permissions for which shouldShowRequestPermissionRationale returns true go to
            // the second set. The third set is the denied set minus those.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationaleKeys.add(element);
            }
        }
        Set<String> rationaleNeededPermissions = CollectionsKt.toSet((Iterable)rationaleKeys);
        // For example, {CAMERA=true, MIC=false, LOC=false} with a rationale only for MIC gives
        // ({CAMERA}, {MIC}, {LOC}).
        result.invoke((Set)allGrantedPermissions, (Set)rationaleNeededPermissions, (Set)SetsKt.minus((Set) allPermissions, (Iterable)rationaleNeededPermissions));
    }

    public static final boolean hasStoragePermissions(Context context) {
        // From SDK 34, holding either the video permission or the user-selected visual media
        // permission is enough; SDK 33 needs the video permission; lower levels need every entry
        // of PERMISSION_STORAGE, and an empty array there returns true.
        if (Build.VERSION.SDK_INT >= 34) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            String[] permissions = PermissionConstants.PERMISSION_STORAGE;
            int index = 0;
            int count = permissions.length;

            String permission;
            while (true) {
                if (index >= count) {
                    return true;
                }

                permission = permissions[index];
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }

                ++index;
            }

            return false;
        }
    }

    public static final String[] getStoragePermissions() {
        // On SDK 34 and up both permissions are requested, while hasStoragePermissions accepts
        // either one; below 33 the shared PERMISSION_STORAGE array itself is returned, not a copy.
        return Build.VERSION.SDK_INT >= 34 ? new String[]{"android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.READ_MEDIA_VIDEO"} : (Build.VERSION.SDK_INT >= 33 ? new String[]{"android.permission.READ_MEDIA_VIDEO"} : PermissionConstants.PERMISSION_STORAGE);
    }
}
