package unnamed;

import skin.support.SkinCompatManager;

/**
 * The app's skin switch over the skin library's manager, with a listener an activity can implement
 * (the library's own listener has an onStart that clashes with the activity's).
 */
public final class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    public interface SkinLoaderListener {
        void onSuccess();

        void onSkinLoadFailed(String skinName, int resultCode);
    }

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Loads the named skin with the library's strategy and tells the listener how it went. */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        SkinCompatManager.getInstance().loadSkin(skinName, new SkinCompatManager.SkinLoaderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailed(String errMsg) {
                listener.onSkinLoadFailed(skinName, -1);
            }
        }, strategy);
    }

    public void restoreDefaultTheme() {
        SkinCompatManager.getInstance().restoreDefaultTheme();
    }
}
