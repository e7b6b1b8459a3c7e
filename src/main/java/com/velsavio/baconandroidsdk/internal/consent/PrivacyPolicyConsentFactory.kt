/*
 * Picks the controller for privacy-policy consent. With no server data, or when the server data
 * has no privacy-policy entry, it returns an InertConsentFlow that reports success without any
 * popup. Otherwise it wraps the entry in a ConsentSession, and every controller gets the same
 * onConsentChanged callback.
 */
package com.velsavio.baconandroidsdk.internal.consent

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentType

internal class PrivacyPolicyConsentFactory(
    private val onConsentChanged: (Consent) -> Unit,
) {

    private val consentType = ConsentType.PrivacyPolicy

    fun createConsentFlow(): ConsentController {
        return InertConsentFlow(consentType, onConsentChanged)
    }

    fun getConsentType(): ConsentType {
        return consentType
    }

    fun createConsentFlow(consentData: ConsentData): ConsentController {
        val consent = consentData.consents[consentType]
        return if (consent == null) {
            LogHelper.info(this, "No privacy policy popup configuration required for this user / region.")
            InertConsentFlow(consentType, onConsentChanged)
        } else {
            ConsentSession(consent, onConsentChanged)
        }
    }
}
