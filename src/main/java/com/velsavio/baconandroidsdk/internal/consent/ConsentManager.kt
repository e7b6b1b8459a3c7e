/*
 * Keeps a privacy-policy consent flow and a targeted-ads consent flow in step with a backend
 * service, and reports results through the handler held by callbackRepo. setUp starts the service
 * and fetches stored consents. It then rebuilds each flow from the fetched data and syncs them one
 * after the other. Show, manage and set requests are sent to the flow chosen by ConsentType. Both
 * factories wire form success back to scheduleSendConsentOnFormSuccess, which sends the choice
 * using the last fetched consentData.
 */
package com.velsavio.baconandroidsdk.internal.consent

import android.app.Activity
import android.content.Context
import com.velsavio.baconandroidsdk.internal.api.UserDeletionManager
import com.velsavio.baconandroidsdk.internal.api.consent.ConsentHandler
import com.velsavio.baconandroidsdk.internal.api.consent.ConsentListenerWrapper
import com.velsavio.baconandroidsdk.internal.data.repo.DeviceIdRepository
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import com.velsavio.baconandroidsdk.model.config.CmpConfig
import com.velsavio.baconandroidsdk.model.config.TokenConfig
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentType

internal class ConsentManager(
    private val baconService: UserDeletionManager = UserDeletionManager(),
    private val callbackRepo: ConsentListenerWrapper
) {

    /**
     * Holds a default ConsentData until a fetch in setUp succeeds, and only that fetch replaces
     * it. Any consent choice sent before then carries this default.
     */
    private var consentData: ConsentData = ConsentData()

    /**
     * Both factories keep the method reference to scheduleSendConsentOnFormSuccess, so every flow
     * they create, including flows rebuilt by reset and setUp, reports form success to the
     * service.
     */
    private val targetedAdsFactory =
        TargetedAdsConsentFactory(
            this::scheduleSendConsentOnFormSuccess
        )

    private val privacyPolicyFactory = PrivacyPolicyConsentFactory(
        this::scheduleSendConsentOnFormSuccess
    )
    /**
     * These are var because setUp and reset swap in new flows. The initial ones are built without
     * fetched data or CmpConfig.
     */
    private var targetedAds = targetedAdsFactory.createConsentFlow()
    private var privacyPolicy = privacyPolicyFactory.createConsentFlow()

    @Throws(InterruptedException::class)
    fun reset(context: Context) {
        LogHelper.debug(this, "\uD83C\uDf00 Resetting...")
        // Each old flow clears its stored consent before a fresh default flow replaces it. The
        // service is reset only after both flows.
        targetedAds.resetConsent(context)
        targetedAds = targetedAdsFactory.createConsentFlow()
        privacyPolicy.resetConsent(context)
        privacyPolicy = privacyPolicyFactory.createConsentFlow()
        baconService.reset()
        LogHelper.debug(this, "✅ Finished resetting.")

    }

    fun showConsentFormIfRequired(activity: Activity, type: ConsentType) {
        // Because the when is exhaustive over ConsentType, adding a type forces an update here and
        // in the other two dispatchers.
        val controller = when (type) {
            ConsentType.PrivacyPolicy -> privacyPolicy
            ConsentType.TargetedAds -> targetedAds
        }
        controller.showConsentForm(
            activity = activity,
            onSuccess = { getConsentCallback().showConsentFormSucceeded(type) },
            onFailure = { getConsentCallback().showConsentFormFailed(type, it) },
            onExternalPopup = {
                getConsentCallback().onShowConsentFormIfRequiredExternally(type)
            }
        )
    }

    fun setUp(
        userId: String,
        tokenConfig: TokenConfig,
        cmpConfig: CmpConfig,
        apiConfig: ApiConfig,
        deviceIdRepo: DeviceIdRepository,
        activity: Activity
    ) {
        LogHelper.debug(this, "\uD83D\uDEE0\uFE0F Setting up...")
        // A non-null return from start is an error. It is reported, and the early return skips the
        // fetch. In the fetch chain, any failure at any stage goes to onSetupFailure.
        // setupSucceeded fires only after both flows have synced.
        baconService.start(
            context = activity,
            userId = userId,
            tokenConfig = tokenConfig,
            apiConfig = apiConfig,
            deviceIdRepo = deviceIdRepo
        )?.let {
            getConsentCallback().onSetupFailure(it)
            return
        }
        // The privacy policy flow is synced first, then the targeted ads flow.
        baconService.fetchConsents(
            shouldForceImmediateResponse = false,
            underAgeOfConsent = cmpConfig.underAgeOfConsent,
            onSuccess = { consentData, isFirstConsentSync ->
                this.consentData = consentData
                privacyPolicy = privacyPolicyFactory.createConsentFlow(consentData)
                privacyPolicy.onConsentSynced(
                    activity = activity,
                    isFirstConsentSync = isFirstConsentSync,
                    onSuccess = {
                        targetedAds = targetedAdsFactory.createConsentFlow(consentData, cmpConfig)
                        targetedAds.onConsentSynced(
                            activity = activity,
                            isFirstConsentSync = isFirstConsentSync,
                            onSuccess = {
                                LogHelper.debug(this, "\uD83D\uDEE0\uFE0F Setting up completed")
                                getConsentCallback().setupSucceeded()
                            },
                            onFailure = getConsentCallback()::onSetupFailure
                        )
                    },
                    onFailure = getConsentCallback()::onSetupFailure
                )
            },
            getConsentCallback()::onSetupFailure
        )
    }

    /**
     * Returns the default ConsentData until setUp has fetched consents successfully.
     */
    fun getConsentData(): ConsentData = this.consentData

    fun manageConsentForm(activity: Activity, type: ConsentType) {
        val controller = when (type) {
            ConsentType.PrivacyPolicy -> privacyPolicy
            ConsentType.TargetedAds -> targetedAds
        }
        controller.requestConsentChange(
            activity = activity,
            onSuccess = { getConsentCallback().manageConsentFormSucceeded(type) },
            onFailure = { getConsentCallback().manageConsentFormFailed(type, it) },
            onExternalPopup = { getConsentCallback().onManageConsentFormExternally(type) }
        )
    }

    fun setConsent(type: ConsentType, value: Boolean): Boolean {
        val controller = when (type) {
            ConsentType.PrivacyPolicy -> privacyPolicy
            ConsentType.TargetedAds -> targetedAds
        }
        // The Boolean result is whatever the chosen flow's setConsentValue reports.
        return controller.setConsentValue(value)
    }

    private fun getConsentCallback(): ConsentHandler {
        // The handler is looked up on every callback instead of being stored, so each result
        // reaches whatever callbackRepo holds at that moment.
        return callbackRepo.wrappedLocked()
    }

    private fun scheduleSendConsentOnFormSuccess(consent: Consent) {
        // Only the consent's type is taken from the argument. The data sent is this manager's
        // consentData from the last successful fetch.
        baconService.sendConsentChoice(consent.consentType, consentData)
    }


}
