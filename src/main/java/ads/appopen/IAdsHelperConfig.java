package ads.appopen;

import android.app.Activity;

import callback.AdStateCallback;
import rule.AdsDisplayRule;

/**
 * Implemented by an Application that sets the ad rules itself and has an ad of its own to show
 * when no interstitial is ready.
 */
public interface IAdsHelperConfig {
    AdsDisplayRule adsDisplayRule();

    boolean isFallbackEnabled();

    /**
     * Returns whether an ad was shown.
     */
    boolean showConfigAd(Activity activity, AdStateCallback callback);
}
