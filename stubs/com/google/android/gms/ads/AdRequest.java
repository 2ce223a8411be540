// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms:play-services-ads, not served by Maven
// Central): an ad request; there is no ad network here, so every load made with it fails.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
