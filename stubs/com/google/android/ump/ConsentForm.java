// Stand-in for the consent service (no real service here): consent is not required and no form is available.
package com.google.android.ump;

import android.app.Activity;

/**
 * Never loaded here, since no form is available.
 */
public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
