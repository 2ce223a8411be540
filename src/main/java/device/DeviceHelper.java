package device;

import android.os.Build;

/**
 * Traits of the device's system build.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * Whether the window has the vendor's hidden addExtraFlags (Xiaomi's system, where it lays
     * the window under the notch).
     */
    public static boolean supportsExtraFlags() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
