package util;

import java.util.Locale;

/**
 * Formats play times: "mm:ss", or "hh:mm:ss" when the duration is an hour or more.
 */
public final class TimeFormatter {

    private static final String FORMAT_HOURS = "%02d:%02d:%02d";
    private static final String FORMAT_MINUTES = "%02d:%02d";

    private TimeFormatter() {
    }

    /**
     * The format for every time of a media of this duration.
     */
    public static String getFormat(int durationMs) {
        return durationMs >= 3600000 ? FORMAT_HOURS : FORMAT_MINUTES;
    }

    /**
     * With the minutes format, 3725000 ms gives "62:05"; with the hours format "01:02:05".
     */
    public static String format(int ms, String format) {
        int seconds = Math.max(ms, 0) / 1000;
        if (FORMAT_HOURS.equals(format)) {
            return String.format(Locale.US, format, seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, format, seconds / 60, seconds % 60);
    }
}
