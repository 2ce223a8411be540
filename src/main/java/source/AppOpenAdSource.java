package source;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import callback.AdOutcomeCallback;
import callback.AdRequestCallback;

/**
 * One ad network's app open ads.
 */
public interface AppOpenAdSource {
    boolean isReady(Context context, int adType);

    boolean isLoaded(int adType);

    boolean isLoading(int adType);

    boolean hasCachedAd(int adType);

    /**
     * Shows the ad in viewGroup, or full screen when it is null.
     */
    void show(Activity activity, int adType, ViewGroup viewGroup, AdOutcomeCallback callback);

    void load(Context context, int adType, int sourceId, AdRequestCallback callback);
}
