/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent state.
 */
package com.google.android.ump;

import android.app.Activity;

/**
 * Unlike the real UMP interface, this declares no consent-status, reset or form-availability
 * methods.
 */
public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    boolean canRequestAds();

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
