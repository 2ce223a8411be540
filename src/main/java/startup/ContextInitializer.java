package startup;

import android.content.Context;

/**
 * Start-up hook run from attachBaseContext.
 */
public final class ContextInitializer {
    private ContextInitializer() {
    }

    public static void install(Context context) {
        // No-op: the platforms this app runs on load every class without help, so nothing is installed.
    }
}
