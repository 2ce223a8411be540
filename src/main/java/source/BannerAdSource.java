/*
 * Each implementation loads a banner of a given width and height into a container and later shows
 * it.
 */
package source;

import android.content.Context;
import android.view.ViewGroup;

import callback.AdShowCallback;

/**
 * One ad network's banners.
 */
public interface BannerAdSource {
    void load(Context context, int adType, int sourceId, ViewGroup viewGroup, String scenario, int adScenario,
              int adWidth, int adHeight, AdShowCallback callback);

    /**
     * Takes only adScenario, the number also passed to load.
     */
    void show(int adScenario, ViewGroup view);
}
