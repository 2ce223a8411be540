package entry;

import android.app.Application;

import java.util.Collection;

/**
 * One ad network: its id and its sources.
 */
public interface AdSourceEntry {
    int sourceId();

    /**
     * The network's own activities (its full-screen ads).
     */
    Collection<Class<?>> activityClasses();

    /**
     * 0 banner, 1 interstitial, 2 native, 4 app open; null when the network has none.
     */
    Object sourceAt(int index);

    void reset();

    void preload(Application application);
}
