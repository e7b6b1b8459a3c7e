package com.velsavio.baconandroidsdk.internal.consent

import android.app.Activity
import android.content.Context
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentType

/**
 * Consent flow that never shows a popup: it reports success right away and holds a default consent
 * of the given type, which cannot be changed.
 */
class InertConsentFlow(
    consentType: ConsentType,
    private val onConsentChanged: (Consent) -> Unit
) : ConsentController {
    private val consent: Consent

    init {
        consent = Consent(consentType)
    }

    fun initialize(context: Context) {}
    override fun showConsentForm(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit
    ) {
        onSuccess()
    }

    override fun getConsent(): Consent {
        return consent
    }

    override fun onConsentSynced(
        activity: Activity,
        isFirstConsentSync: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit
    ) {
        // Success is reported before the change callback. The fixed consent is pushed to
        // onConsentChanged only on the first sync, so listeners get the default once rather than
        // on every sync.
        onSuccess()
        if (isFirstConsentSync) onConsentChanged(consent)
    }

    override fun requestConsentChange(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit
    ) {
        // Always fails, since the consent set at construction is never replaced.
        onFailure(Failure(Failure.FailureType.CONSENT_CANNOT_BE_CHANGED))
    }

    /**
     * No popup is ever needed, whether or not this is the change popup.
     */
    fun shouldShowPopup(isChangePopup: Boolean): Boolean {
        return false
    }

    /**
     * The consent is fixed, so an answer is never taken.
     */
    override fun setConsentValue(boolConsent: Boolean): Boolean = false

    override fun resetConsent(context: Context) {}
}
