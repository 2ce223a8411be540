package util;

import android.os.Build;

/**
 * Vendor ROMs whose status bar the purchase screens style once more: one is Xiaomi's, two Meizu's,
 * three OPPO's.
 */
public final class RomDetector {
    private RomDetector() {
    }

    public static boolean isRomOne() {
        return is("Xiaomi");
    }

    public static boolean isRomTwo() {
        return is("Meizu");
    }

    public static boolean isRomThree() {
        return is("OPPO");
    }

    private static boolean is(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
