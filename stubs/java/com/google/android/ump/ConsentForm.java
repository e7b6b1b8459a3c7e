// Stand-in for Google UMP's ConsentForm: a plain dialog asking for consent to all purposes. The
// button pressed is stored as the answer, then the dismissed listener is called.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Use your data for personalised ads and measurement?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> close(true, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> close(false, listener))
                .show();
    }

    private void close(boolean consent, OnConsentFormDismissedListener listener) {
        information.answer(consent);
        listener.onConsentFormDismissed(null);
    }
}
