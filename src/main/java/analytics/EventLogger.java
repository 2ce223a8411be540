package analytics;

import android.content.Context;
import android.util.Pair;

/**
 * Logs a named app event with its parameters to the analytics service. No analytics service is
 * reachable here, so events go nowhere.
 */
public final class EventLogger {

    private EventLogger() {
    }

    @SafeVarargs
    public static void logEvent(Context context, String event, Pair<String, String>... params) {
    }
}
