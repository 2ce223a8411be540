// Stand-in for Google's old Consent SDK (com.google.android.ads.consent:consent-library, not served by
// Maven Central). There is no consent service here: consent is never obtained, the status stays UNKNOWN.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
