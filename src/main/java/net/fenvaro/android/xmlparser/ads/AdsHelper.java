package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import fenvaro.iab.lib.vip.VipChecker;

/**
 * The game screens' AdMob ads: banners, page (interstitial) ads by scenario and rewarded ads. VIP users
 * get none: nothing is requested for them. The consent status picks nothing here: without the consent
 * service it stays UNKNOWN and ads are requested all the same.
 */
public final class AdsHelper {
    private static final String BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String GAME_BANNER_ID = "ca-app-pub-0000000000000000/0000000002";
    private static final String PAGE_AD_ID = "ca-app-pub-0000000000000000/0000000003";
    private static final String REWARDED_ID = "ca-app-pub-0000000000000000/0000000004";
    /** The page ad the game screens show: on entering a game and on leaving one. */
    public static final int GAME_PAGE = 4;

    private static final AdsHelper INSTANCE = new AdsHelper();

    private final SparseArray<InterstitialAd> pageAds = new SparseArray<>();
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    private AdsHelper() {
    }

    public static AdsHelper getInstance() {
        return INSTANCE;
    }

    public AdView loadBanner(Activity activity, FrameLayout layout, ConsentStatus status) {
        return loadBanner(activity, layout, BANNER_ID);
    }

    public AdView loadGameBanner(Activity activity, FrameLayout layout, ConsentStatus status) {
        return loadBanner(activity, layout, GAME_BANNER_ID);
    }

    /** Puts a banner into the layout and asks for its ad; the layout hides while no ad has loaded. */
    private AdView loadBanner(Activity activity, FrameLayout layout, String adUnitId) {
        if (new VipChecker(activity).isVip()) {
            return null;
        }
        lastActivity = new WeakReference<>(activity);
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                layout.setVisibility(View.GONE);
            }
        });
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** Asks for the page ad of the scenario unless one is ready (or always, when reload is set). */
    public void preloadPageAd(Activity activity, ConsentStatus status, int scenario, boolean reload) {
        if (new VipChecker(activity).isVip() || (!reload && pageAds.get(scenario) != null)) {
            return;
        }
        lastActivity = new WeakReference<>(activity);
        InterstitialAd.load(activity, PAGE_AD_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                pageAds.put(scenario, ad);
            }
        });
    }

    /** Shows the scenario's page ad when one is ready; reloadAfterShow asks for the next one. */
    public void showPageAd(Activity activity, int scenario, boolean reloadAfterShow) {
        showPageAd(activity, scenario, reloadAfterShow, null);
    }

    private boolean showPageAd(Activity activity, int scenario, boolean reloadAfterShow, Runnable onClosed) {
        InterstitialAd ad = pageAds.get(scenario);
        if (activity == null || ad == null || new VipChecker(activity).isVip()) {
            return false;
        }
        pageAds.remove(scenario);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        ad.show(activity);
        if (reloadAfterShow) {
            preloadPageAd(activity, null, scenario, false);
        }
        return true;
    }

    public RewardedAd loadRewardedAd(Context context, ConsentStatus status, RewardedAdLoadCallback listener) {
        if (new VipChecker(context).isVip()) {
            return null;
        }
        RewardedAd ad = new RewardedAd(context, REWARDED_ID);
        ad.loadAd(new AdRequest.Builder().build(), listener);
        return ad;
    }

    /**
     * Shows the game page ad over the last game screen and runs onClosed when it closes; returns false
     * when none is ready, and then asks for one for the next time.
     */
    public boolean showInterstitial(Runnable onClosed) {
        Activity activity = lastActivity.get();
        if (showPageAd(activity, GAME_PAGE, false, onClosed)) {
            return true;
        }
        if (activity != null) {
            preloadPageAd(activity, null, GAME_PAGE, false);
        }
        return false;
    }

    /** A game ended: its page ad shows when one is ready. */
    public void onGameFinished() {
        showPageAd(lastActivity.get(), GAME_PAGE, true, null);
    }
}
