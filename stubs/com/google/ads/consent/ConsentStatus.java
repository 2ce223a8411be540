// Stand-in for Google's old Consent SDK (com.google.android.ads.consent:consent-library, not served by
// Maven Central): the user's consent to personalised ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
