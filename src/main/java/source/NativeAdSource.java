/*
 * Each implementation loads a native ad of a given adStyle into a container; show is keyed only by
 * adScenario.
 */
package source;

import android.content.Context;
import android.view.ViewGroup;

import callback.AdCallback;

/**
 * One ad network's native ads.
 */
public interface NativeAdSource {
    void load(Context context, int adType, int sourceId, ViewGroup viewGroup, String scenario, int adScenario,
              int adStyle, AdCallback callback);

    void show(int adScenario, ViewGroup view);
}
