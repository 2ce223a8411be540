package util;

import android.os.Build;

/**
 * Vendor ROMs whose status bar the purchase screens style once more.
 */
public final class RomDetector {
    private RomDetector() {
    }

    public static boolean isXiaomi() {
        return is("Xiaomi");
    }

    public static boolean isMeizu() {
        return is("Meizu");
    }

    public static boolean isOppo() {
        return is("OPPO");
    }

    private static boolean is(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
