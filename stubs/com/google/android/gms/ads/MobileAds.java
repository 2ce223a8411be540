// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms:play-services-ads, not served by Maven
// Central): there is no ad network here, so initializing starts nothing and no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The SDK's entry point; initializing with the app id is accepted and does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
