package permission;

import android.Manifest;

/** Permission sets the app asks for together. */
public final class PermissionConstants {
    /** Shared storage below API 33: read and write. */
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionConstants() {
    }
}
