package com.fenvaro.promotiongame.ui;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import promo.games.core.bridge.JsCallback;

/** A rewarded ad the game asked for plays as soon as it has loaded. */
class RewardedLoadListener extends RewardedAdLoadCallback {
    private final JsCallback callback;

    RewardedLoadListener(JsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRewardedAdLoaded() {
        callback.playRewardedAd();
    }
}
