// Stand-in for the skin-support library (not served by any registry): the skin manager. It keeps the chosen
// skin and strategy, and on a change tells every registered widget to re-apply its resources. No skin
// file is loaded: only the app's own resources named <name>_<skin> are used (see SkinCompatResources).
package skin.support;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * Keeps the current skin and re-applies it to the registered widgets when it changes.
 */
public class SkinCompatManager {
    /** No skin: the default resources. */
    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    /** A skin file in assets; the stand-in loads no file, so the default resources stay. */
    public static final int SKIN_LOADER_STRATEGY_ASSETS = 0;
    /** A skin built into the app: resource {@code <name>_<skin>} in place of {@code <name>}. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static SkinCompatManager sInstance;

    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private final Set<SkinCompatSupportable> observers =
            Collections.newSetFromMap(new WeakHashMap<SkinCompatSupportable, Boolean>());

    /** Reports the progress of a skin load. */
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private SkinCompatManager() {
    }

    /** Starts the manager for the application and reads the saved skin choice. */
    public static SkinCompatManager withoutActivity(Application application) {
        SkinPreference.init(application);
        sInstance = new SkinCompatManager();
        return sInstance;
    }

    /** Returns the manager, or null until {@link #withoutActivity} has run. */
    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /** Adds a view inflater that {@link #createView} asks for skin-aware views. */
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    /** Returns the first view the inflaters make for the tag name, or null when none does. */
    public View createView(Context context, String name, AttributeSet attrs) {
        for (SkinLayoutInflater inflater : inflaters) {
            View view = inflater.createView(context, name, attrs);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Registers a widget to re-apply on every skin change; it is held weakly. */
    public void addObserver(SkinCompatSupportable observer) {
        observers.add(observer);
    }

    /** Loads the saved skin. */
    public void loadSkin() {
        SkinPreference preference = SkinPreference.getInstance();
        loadSkin(preference.getSkinName(), null, preference.getSkinStrategy());
    }

    /**
     * Makes the skin current, saves it, tells the registered widgets and then the listener.
     * An empty name or strategy {@link #SKIN_LOADER_STRATEGY_NONE} restores the default skin.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        if (skinName == null || skinName.isEmpty() || strategy == SKIN_LOADER_STRATEGY_NONE) {
            skinName = "";
            strategy = SKIN_LOADER_STRATEGY_NONE;
        }
        SkinPreference.getInstance().setSkin(skinName, strategy);
        notifyUpdateSkin();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Goes back to the default skin. */
    public void restoreDefaultTheme() {
        loadSkin("", null, SKIN_LOADER_STRATEGY_NONE);
    }

    private void notifyUpdateSkin() {
        // A copy, since a widget may create or drop others while it re-applies.
        for (SkinCompatSupportable observer : new ArrayList<>(observers)) {
            observer.applySkin();
        }
    }
}
