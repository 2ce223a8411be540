// Stand-in for the skin-support library (not served by any registry): the saved skin choice (name and
// strategy), kept in the app's shared preferences.
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current skin name and loader strategy, saved across runs.
 */
public class SkinPreference {
    private static final String FILE_NAME = "skin_preference";
    private static final String KEY_SKIN_NAME = "skin_name";
    private static final String KEY_SKIN_STRATEGY = "skin_strategy";

    private static SkinPreference sInstance = new SkinPreference(null);

    private final SharedPreferences prefs;
    private String skinName = "";
    private int skinStrategy = -1;

    private SkinPreference(SharedPreferences prefs) {
        this.prefs = prefs;
        if (prefs != null) {
            skinName = prefs.getString(KEY_SKIN_NAME, "");
            skinStrategy = prefs.getInt(KEY_SKIN_STRATEGY, -1);
        }
    }

    /** Reads the saved choice of this application. */
    public static void init(Context context) {
        sInstance = new SkinPreference(context.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE));
    }

    public static SkinPreference getInstance() {
        return sInstance;
    }

    /** Returns the current skin name; empty for the default skin, never null. */
    public String getSkinName() {
        return skinName;
    }

    /** Returns the current loader strategy; -1 for the default skin. */
    public int getSkinStrategy() {
        return skinStrategy;
    }

    /** Makes the skin current and saves it. */
    public void setSkin(String skinName, int skinStrategy) {
        this.skinName = skinName;
        this.skinStrategy = skinStrategy;
        if (prefs != null) {
            prefs.edit().putString(KEY_SKIN_NAME, skinName).putInt(KEY_SKIN_STRATEGY, skinStrategy).apply();
        }
    }
}
