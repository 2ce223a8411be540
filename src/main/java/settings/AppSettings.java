package settings;

import skin.support.utils.SkinPreference;

/**
 * The app's look: the name of the chosen skin (theme), kept by the skin library.
 */
public final class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Empty for the default skin, never null.
     */
    public String getSkinName() {
        return SkinPreference.getInstance().getSkinName();
    }

    public String getThemeName() {
        return getSkinName();
    }
}
