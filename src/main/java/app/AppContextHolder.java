package app;

import android.content.Context;

/**
 * Holds the application context for the player engines. PlayerRegistry.init stores it; until
 * then getContext() returns null.
 */
public final class AppContextHolder {

    private static Context context;

    private AppContextHolder() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
