package componentkit;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompatManager;
import skin.support.app.SkinLayoutInflater;

/**
 * Builder that sets up the skin framework: the skin manager, its view inflaters and the saved skin.
 */
public final class ComponentKit {
    private final Application application;
    private final List<Object> components = new ArrayList<>();
    private boolean enabled;

    private ComponentKit(Application application) {
        this.application = application;
    }

    public static ComponentKit with(Application application) {
        return new ComponentKit(application);
    }

    /** Adds a component; the view inflaters among them go to the skin manager. */
    public ComponentKit add(Object component) {
        components.add(component);
        return this;
    }

    /** While disabled, init starts the manager only: no inflater is added and no saved skin loads. */
    public ComponentKit setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** Starts the skin manager, adds the inflaters in the order given and loads the saved skin. */
    public void init() {
        SkinCompatManager manager = SkinCompatManager.withoutActivity(application);
        if (!enabled) {
            return;
        }
        for (Object component : components) {
            if (component instanceof SkinLayoutInflater) {
                manager.addInflater((SkinLayoutInflater) component);
            }
        }
        manager.loadSkin();
    }
}
