// Stand-in for Google Mobile Ads (AdMob, legacy rewarded API of 17.2-19.x): what a watched ad earns.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
