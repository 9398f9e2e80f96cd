/*
 * Stand-in for the User Messaging Platform (consent), which no registry here serves: only the
 * members AdManager calls. Consent needs no form here.
 */
package com.google.android.ump;

import android.app.Activity;

/** The user's consent state: with no form to show, no consent is required once it is asked. */
public class ConsentInformation {

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    /** Where consent was given in a form of the real platform, a test sets OBTAINED here. */
    public int consentStatus = UNKNOWN;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // No server is asked: an unknown status becomes not required and success runs at once, and
        // onFailure is never called. The real platform answers asynchronously.
        if (consentStatus == UNKNOWN) {
            consentStatus = NOT_REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return consentStatus == NOT_REQUIRED || consentStatus == OBTAINED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }
}
