/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent form's
 * listener.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /**
         * error is null when the form closed normally.
         */
        void onConsentFormDismissed(FormError error);
    }
}
