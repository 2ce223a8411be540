// Stand-in for Google Mobile Ads (AdMob, legacy rewarded API of 17.2-19.x): a shown rewarded ad's events.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
