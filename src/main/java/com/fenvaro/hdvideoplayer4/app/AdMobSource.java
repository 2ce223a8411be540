/*
 * Serves AdMob ads through the source interfaces the ad layer calls, with the overload chosen by
 * its parameter types. Banner and native loads put the finished view into the caller's ViewGroup.
 * Interstitial and app open loads store the ad in a single field until show takes it. Each
 * full-screen type holds at most one ad, and show clears the field before displaying, so an ad
 * cannot be shown twice and isReady turns false until the next load. The loading set tracks ad
 * types with a request in flight, and loaded clears an entry however the request ends.
 */
package com.fenvaro.hdvideoplayer4.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ads.nativeview.NativeAdTemplate;
import callback.AdCallback;
import callback.AdLoadCallback;
import callback.AdOutcomeCallback;
import callback.AdRequestCallback;
import callback.AdShowCallback;
import callback.AdStateCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import entry.AdSourceEntry;
import kotlin.Unit;
import source.AppOpenAdSource;
import source.BannerAdSource;
import source.InterstitialAdSource;
import source.NativeAdSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Google Mobile Ads (AdMob), the app's one ad network: its banners, interstitials, native and app open
 * ads. A banner or native ad goes into the view it is loaded for; a full-screen ad is held until shown.
 */
public class AdMobSource implements AdSourceEntry, BannerAdSource, InterstitialAdSource, NativeAdSource,
        AppOpenAdSource {
    private static final String BANNER_ID = "ca-app-pub-0000000000000000/0000000005";
    private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000006";
    private static final String NATIVE_ID = "ca-app-pub-0000000000000000/0000000007";
    private static final String APP_OPEN_ID = "ca-app-pub-0000000000000000/0000000008";

    /** The ad types whose full-screen ad is being loaded. */
    private final Set<Integer> loading = new HashSet<>();
    private InterstitialAd interstitialAd;
    private AppOpenAd appOpenAd;

    @Override
    public int sourceId() {
        // Whatever the index, this same object serves as the source.
        return 1;
    }

    @Override
    public Collection<Class<?>> activityClasses() {
        return Collections.emptyList();
    }

    @Override
    public Object sourceAt(int index) {
        return this;
    }

    @Override
    public void reset() {
        // Drops held full-screen ads without showing them; a load still in flight will set its
        // field again when it finishes.
        interstitialAd = null;
        appOpenAd = null;
    }

    /** AdMob is started by the home screen. */
    @Override
    public void preload(Application application) {
    }

    // === Banner ===

    /** The banner stands in the view while it loads; one that fails is taken out again. */
    @Override
    public void load(Context context, int adType, int sourceId, ViewGroup viewGroup, String scenario, int adScenario,
                     int adWidth, int adHeight, AdShowCallback callback) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The AdLoadResult handed back is this banner's destroy, so the caller releases
                // the banner through it.
                callback.onSuccess(adView::destroy);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Removes only this AdView, leaving anything else in the group in place.
                viewGroup.removeView(adView);
                adView.destroy();
                callback.onError(error.getMessage());
            }
        });
        // Clears the container so a reload replaces the old banner instead of stacking a second
        // one. The view is added before loadAd, so it holds the slot while the request runs.
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Banners and native ads show in the view they were loaded for. */
    @Override
    public void show(int adScenario, ViewGroup view) {
    }

    // === Native ===

    @Override
    public void load(Context context, int adType, int sourceId, ViewGroup viewGroup, String scenario, int adScenario,
                     int adStyle, AdCallback callback) {
        // The layout is inflated with viewGroup as parent but not attached, so it gets the
        // parent's layout params and is added by hand once old content is cleared.
        new AdLoader.Builder(context, NATIVE_ID).forNativeAd(ad -> {
            NativeAdTemplate template = new NativeAdTemplate();
            NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                    .inflate(template.getLayoutResId(1f), viewGroup, false);
            template.populateNativeAdView(ad, adView);
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
            // Here the result takes the native view out of its container rather than destroying
            // anything.
            callback.onSuccess(() -> viewGroup.removeView(adView));
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.onError(error.getMessage());
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    // === Interstitial ===

    @Override
    public boolean isReady(int adScenario) {
        // The scenario is not consulted: any held interstitial counts as ready.
        return interstitialAd != null;
    }

    @Override
    public boolean isLoading(int adType) {
        return loading.contains(adType);
    }

    @Override
    public boolean show(Activity activity, int adType, String scenario, AdStateCallback callback) {
        // The ad is copied to a local and the field cleared before show, so a second call returns
        // false instead of reusing an ad already displayed.
        InterstitialAd ad = interstitialAd;
        if (ad == null) {
            return false;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(endsWith(callback));
        // onShowStarted fires before ad.show; onShowEnded comes later from endsWith, when the user
        // dismisses the ad.
        callback.onShowStarted();
        ad.show(activity);
        return true;
    }

    @Override
    public void load(Context context, int adType, int sourceId, AdLoadCallback<Unit> callback) {
        // The type stays in loading until loaded runs, so isLoading(adType) is true for the whole
        // request.
        loading.add(adType);
        InterstitialAd.load(context, INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // A new interstitial replaces any one still held.
                interstitialAd = ad;
                loaded(adType, null, callback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // On failure any interstitial already held is kept.
                loaded(adType, error, callback);
            }
        });
    }

    // === App open ===

    @Override
    public boolean isReady(Context context, int adType) {
        // Context and type are not consulted; only the held app open ad matters, and isLoaded
        // below gives the same answer.
        return appOpenAd != null;
    }

    @Override
    public boolean isLoaded(int adType) {
        return appOpenAd != null;
    }

    /** An app open ad shows full screen, not in a view. */
    @Override
    public boolean hasCachedAd(int adType) {
        return false;
    }

    @Override
    public void show(Activity activity, int adType, ViewGroup viewGroup, AdOutcomeCallback callback) {
        AppOpenAd ad = appOpenAd;
        if (ad == null) {
            // Unlike the interstitial show, which returns false, this path reports having no ad
            // through the callback.
            callback.onShowFailed("No app open ad loaded");
            return;
        }
        appOpenAd = null;
        ad.setFullScreenContentCallback(endsWith(callback));
        callback.onShowStarted();
        ad.show(activity);
    }

    @Override
    public void load(Context context, int adType, int sourceId, AdRequestCallback callback) {
        loading.add(adType);
        AppOpenAd.load(context, APP_OPEN_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loaded(adType, null, callback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loaded(adType, error, callback);
            }
        });
    }

    /** A full-screen ad's load ended: error is null when it loaded. */
    private void loaded(int adType, LoadAdError error, AdLoadCallback<Unit> callback) {
        // The type is removed before the callback runs, so a callback that starts a new load sees
        // the type as free and its add is not undone.
        loading.remove(adType);
        if (error == null) {
            callback.onSuccess(Unit.INSTANCE);
        } else {
            callback.onError(error.getMessage());
        }
    }

    /** Tells the callback when the full-screen ad closes. */
    private static FullScreenContentCallback endsWith(AdStateCallback callback) {
        // Only the dismiss event is overridden, so onShowEnded runs once the user closes the ad.
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onShowEnded();
            }
        };
    }
}
