/*
 * Implementations answer readiness and loading per adScenario, while show and load take an adType
 * instead.
 */
package source;

import android.app.Activity;
import android.content.Context;

import callback.AdLoadCallback;
import callback.AdStateCallback;
import kotlin.Unit;

/**
 * One ad network's interstitials.
 */
public interface InterstitialAdSource {
    boolean isReady(int adScenario);

    boolean isLoading(int adScenario);

    /**
     * Returns whether the ad was shown.
     */
    boolean show(Activity activity, int adType, String scenario, AdStateCallback callback);

    /**
     * The Unit type means a finished load hands back no value.
     */
    void load(Context context, int adType, int sourceId, AdLoadCallback<Unit> callback);
}
