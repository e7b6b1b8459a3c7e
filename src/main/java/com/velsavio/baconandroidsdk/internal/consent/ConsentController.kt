package com.velsavio.baconandroidsdk.internal.consent

import android.app.Activity
import android.content.Context
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.Consent

/**
 * One consent flow: holds the consent of its type, syncs it after a fetch, and shows the form or
 * hands it to the host app.
 */
interface ConsentController {
    fun getConsent(): Consent

    fun onConsentSynced(
        activity: Activity,
        isFirstConsentSync: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit
    )

    fun showConsentForm(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit
    )

    fun requestConsentChange(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit
    )

    /**
     * @return Whether the answer was taken.
     */
    fun setConsentValue(boolConsent: Boolean): Boolean

    fun resetConsent(context: Context)
}
