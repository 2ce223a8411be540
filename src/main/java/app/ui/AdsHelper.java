/*
 * Exposes static entry points that gate ad display on VIP status and forward to the
 * AppOpenAdManager singleton obtained from the application instance. Every show method builds a
 * new VipChecker on each call and does nothing for VIP users, while addAdView, removeAdView and
 * releaseAds call the manager without that check. showInterstitialAdWithListener calls the
 * listener on each branch: directly for VIP users and when showFullScreenAd returns false, and
 * from onShowEnded otherwise. showBannerAdWithListener is an instance method, reached through the
 * instance field.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ads.appopen.AppOpenAdManager;
import callback.AdCallback;
import callback.AdStateCallback;

import fenvaro.iab.lib.vip.VipChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public final class AdsHelper {
    public static final AdsHelper instance = new AdsHelper();

    private AdsHelper() {
    }

    public static final void showBannerAd(Context context, ViewGroup viewGroup) {
        if (!new VipChecker(context).isVip()) {
            AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);

            // An empty string, 0 and null fill the manager's remaining arguments; the inline
            // variant below passes -1 where this passes 0.
            adManager.loadBannerAd(context, viewGroup, "", 0, null);
        }
    }

    public static final void showInlineAd(Context context, ViewGroup viewGroup) {
        if (!new VipChecker(context).isVip()) {
            AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);

            adManager.loadBannerAdScenario(context, viewGroup, "", -1, null);
        }
    }

    public static final void addAdView(ViewGroup viewGroup) {
        AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);
        adManager.bindBannerAd(viewGroup);
    }

    public static final void removeAdView(ViewGroup viewGroup) {
        AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);
        // Only the given container is passed; the manager decides what is released from it.
        adManager.releaseView(viewGroup);
    }

    public static final void releaseAds() {
        AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);
        // Only calls skipNextShow on the manager; no view is passed or touched here.
        adManager.skipNextShow();
    }

    public static final void showInterstitialAd(Activity activity) {
        if (!new VipChecker(activity).isVip()) {
            AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);

            adManager.showFullScreenAd(activity, "", true, null);
        }
    }

    public static final void showInterstitialAdWithListener(Activity activity, Function0<Unit> listener) {
        // VIP users get no ad: the listener runs at once.
        if (!new VipChecker(activity).isVip()) {
            AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);

            // The listener runs once the ad closes, or right away when no ad is shown
            if (!adManager.showFullScreenAd(activity, "", true, new AdStateCallback() {
        @Override
        public void onShowStarted() {
        }

        @Override
        public void onShowEnded() {
            listener.invoke();
        }
    })) {
                listener.invoke();
            }
        } else {
            listener.invoke();
        }

    }

    public final void showBannerAdWithListener(Context context, ViewGroup viewGroup, AdCallback listener) {
        if (!new VipChecker(context).isVip()) {
            AppOpenAdManager adManager = AppOpenAdManager.getInstance(AbstractApplication.sApplication);

            // The listener goes only to the manager, so for VIP users it is never called.
            adManager.loadNativeAdScenario(context, viewGroup, "", 0, true, listener);

        }
    }

}
