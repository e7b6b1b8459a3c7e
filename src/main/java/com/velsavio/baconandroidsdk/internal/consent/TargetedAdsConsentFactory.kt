/*
 * Chooses the targeted-ads consent controller from the server's consent data. A missing entry or
 * ALWAYS_YES behaviour gives an InertConsentFlow. A GDPR entry with an Iab popup goes to the UMP
 * manager picked by cmpConfig, and an Mc popup gets a ConsentSession. Any other combination falls
 * back to the inert flow and logs a warning.
 */
package com.velsavio.baconandroidsdk.internal.consent

import com.velsavio.baconandroidsdk.internal.consent.ump.UmpConsentManager
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.config.CmpConfig
import com.velsavio.baconandroidsdk.model.config.CmpType
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentFormBehaviourType
import com.velsavio.baconandroidsdk.model.consent.ConsentPopupType
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.consent.RegulationPolicyType

class TargetedAdsConsentFactory(
    private val onConsentChanged: (Consent) -> Unit,
) {
    private val consentType: ConsentType = ConsentType.TargetedAds

    fun createConsentFlow(): ConsentController {
        return InertConsentFlow(consentType, onConsentChanged)
    }

    /**
     * @param consentData The consent data from the server.
     * @return The consent controller for this user.
     */
    fun createConsentFlow(
        consentData: ConsentData,
        cmpConfig: CmpConfig
    ): ConsentController {
        val consent = consentData.consents[consentType]

        // ALWAYS_YES is handled like having no entry at all, so no popup is shown for it.
        return if (consent == null || consent.behaviour == ConsentFormBehaviourType.ALWAYS_YES) {
            LogHelper.info(this, "\uD83D\uDC8E No targeted ads configuration required for this user / region.")
            InertConsentFlow(consentType, onConsentChanged)
        } else {
            // The two flags can never both be true, because each needs a different popup type; an
            // Iab entry under a non-GDPR policy sets neither flag.
            val useCmp = consent.regulationPolicy == RegulationPolicyType.GDPR && consent.popupType == ConsentPopupType.Iab
            val useMcConsent = consent.popupType == ConsentPopupType.Mc
            LogHelper.info(this, "ℹ️ Should use CMP for $consentType? $useCmp.")
            LogHelper.info(this, "ℹ️ Should use MC popup for $consentType? $useMcConsent.")

            if (useCmp) {
                // This changes the consent object that the UMP manager then receives, so expiry
                // validation is off for the whole CMP path.
                consent.disableExpiryValidation = true

                when (cmpConfig.cmpType) {
                    // This when is the value returned from the branch, so it must cover every
                    // CmpType, and a new CmpType value will not compile until it gets a branch
                    // here.
                    CmpType.UMP -> UmpConsentManager(cmpConfig.underAgeOfConsent, consent, onConsentChanged)
                }
            } else {
                if (useMcConsent) {
                    ConsentSession(consent, onConsentChanged)
                } else {
                    LogHelper.warn(
                        this,
                        "❓ Unknown if targeted ads configuration is required for this user / region, assuming not required."
                    )
                    InertConsentFlow(consentType, onConsentChanged)
                }
            }
        }
    }
}
