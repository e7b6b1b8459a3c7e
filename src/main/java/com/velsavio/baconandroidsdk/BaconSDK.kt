/*
 * A single stateless facade that forwards every public call to BaconApi, or, for the two UMP
 * test-device settings, to UmpDebugSettings. Results come back through the listeners registered
 * with setupAgeGating, setupFeatureRestrictions, setupUserDeletion and setupConsent. The
 * exceptions are setJwtToken, which returns a Failure directly, and a few calls that return a
 * Boolean. The trigger calls return Unit, so the registered listeners are the only shown path for
 * their outcomes.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import com.velsavio.baconandroidsdk.api.AgeGatingListener
import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener
import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.internal.api.BaconApi
import com.velsavio.baconandroidsdk.internal.consent.ump.UmpDebugSettings
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.FakeAgeAssessmentConfig
import com.velsavio.baconandroidsdk.model.age.FeatureRestrictionsData
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import com.velsavio.baconandroidsdk.model.config.CmpConfig
import com.velsavio.baconandroidsdk.model.config.TokenConfig
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.consent.UMPDebugGeography
import com.velsavio.baconandroidsdk.model.forget.DeletionType

object BaconSDK {

    /**
     * JvmOverloads gives Java callers a one-argument overload in which useExternalPopup is false.
     */
    @JvmOverloads
    fun setupAgeGating(listener: AgeGatingListener, useExternalPopup: Boolean = false) {
        BaconApi.setAgeGatingListener(listener, useExternalPopup)
    }

    /**
     * This needs an Activity rather than a Context, and the answer is returned synchronously from
     * BaconApi.
     */
    fun isStoreAgeSignalsApiAvailable(activity: Activity): Boolean {
        return BaconApi.isAgeSignalsAvailable(activity)
    }

    fun setApiConfig(context: Context, apiConfig: ApiConfig) {
        BaconApi.initialize(context, apiConfig)
    }

    /**
     * This is an alias kept for older callers, and it behaves exactly like setApiConfig.
     */
    @Deprecated("Use setApiConfig() instead.", ReplaceWith("setApiConfig(context, apiConfig)"))
    fun setAgeGatingApiConfig(context: Context, apiConfig: ApiConfig) {
        setApiConfig(context, apiConfig)
    }

    fun getConsentData() {
        // Despite the name, nothing is returned here; the request only starts in BaconApi.
        BaconApi.requestConsentData()
    }

    //region Debug
    fun setDebugFeatureRestrictions(data: FeatureRestrictionsData?) {
        // A null value is passed through unchanged to BaconApi.
        BaconApi.overrideFeatureRestrictions(data)
    }

    fun setDebugFakeAgeAssessmentConfig(config: FakeAgeAssessmentConfig?) {
        // setDebugFakeSignalsConfig calls the same BaconApi method, so the two names are
        // interchangeable.
        BaconApi.setFakeAgeAssessment(config)
    }

    fun getFeatureRestrictions() {
        // This returns nothing; pair it with setupFeatureRestrictions to receive the data.
        BaconApi.fetchFeatureRestrictions()
    }

    fun setupFeatureRestrictions(listener: FeatureRestrictionsListener) {
        BaconApi.setFeatureRestrictionsListener(listener)
    }

    @Deprecated("Use setDebugAgeToDefault() instead.", ReplaceWith("setDebugAgeToDefault()"))
    fun resetAge() {
        // This calls resetCache, while its replacement setDebugAgeToDefault calls resetAgeCache, a
        // different BaconApi method.
        BaconApi.resetCache()
    }

    fun setDebugAgeToDefault() {
        BaconApi.resetAgeCache()
    }

    fun setUserAgeAnswer(age: Int) {
        // The age is forwarded without any range check in this layer.
        BaconApi.submitAgeAnswer(age)
    }

    fun setDebugForceAgeGating(force: Boolean) {
        BaconApi.setForceAgeGating(force)
    }

    fun setDebugForceCustomAgeUI(force: Boolean) {
        BaconApi.setForceCustomUI(force)
    }
    //endregion

    fun requestAgeAssessment(activity: Activity) {
        // The Activity is passed on to BaconApi as-is.
        BaconApi.requestAgeAssessment(activity)
    }

    //region General Debug
    fun setLoggingDebug(debugLogs: Boolean) {
        BaconApi.setDebugLogs(debugLogs)
    }

    fun reset(context: Context): Boolean {
        // The Context is required because BaconApi.resetSdk takes one.
        BaconApi.resetSdk(context)
        return false
    }

    fun setDebugNetworkOrigin(xForwardedFor: String?, cloudFrontViewerAddress: String?): Boolean {
        // Both header values are nullable and are forwarded unchanged.
        BaconApi.setDebugNetworkOrigin(xForwardedFor, cloudFrontViewerAddress)
        return true
    }
    //endregion

    //region Consent
    fun setTestDeviceGeography(context: Context, geography: UMPDebugGeography) {
        // This goes to UmpDebugSettings instead of BaconApi, and it needs a Context.
        UmpDebugSettings.setDebugGeography(context, geography)
    }

    fun setTestDeviceAdvertisingIdentifiers(
        context: Context,
        deviceIdentifiers: Collection<String>
    ) {
        // The identifiers are added through UmpDebugSettings, not replaced.
        UmpDebugSettings.addTestDeviceIds(context, deviceIdentifiers)
    }

    fun showConsentFormIfRequired(type: ConsentType, activity: Activity) {
        // BaconApi takes the arguments in the reverse order (activity, then type).
        BaconApi.requestConsent(activity, type)
    }

    @JvmOverloads
    fun showAccountDeletionFormIfRequired(activity: Activity, external: Boolean = false ) {
        // JvmOverloads gives Java callers an overload in which external is false.
        BaconApi.showAccountDeletionForm(activity, external)
    }

    fun forgetUser(deletionType: DeletionType) {
        BaconApi.requestForgetUser(deletionType)
    }

    fun cancelForgetUser() {
        BaconApi.cancelForgetUser()
    }

    fun fetchForgetStatus() {
        BaconApi.fetchForgetStatus()
    }

    fun setAutoUnderageDeletion(enabled: Boolean) {
        BaconApi.setAutoUnderageDeletion(enabled)
    }

    /**
     * Delegates to BaconApi.initializeUserDeletion and hands its Failure straight back to the caller rather
     * than reporting through a listener.
     */
    fun setJwtToken(
        context: Context,
        userId: String,
        tokenConfig: TokenConfig,
    ): Failure? {
        // The named arguments map one-to-one onto BaconApi's parameters.
        return BaconApi.initializeUserDeletion(
            context = context,
            userId = userId,
            tokenConfig = tokenConfig,
        )
    }

    fun setupUserDeletion(listener: UserDeletionListener) {
        BaconApi.setUserDeletionListener(listener)
    }

    fun setUserAnswer(type: ConsentType, answer: Boolean) {
        BaconApi.setUserAnswer(type, answer)
    }
    //endregion

    //region General setup
    fun setupConsent(
        activity: Activity,
        userId: String,
        tokenConfig: TokenConfig,
        apiConfig: ApiConfig,
        cmpConfig: CmpConfig,
        listener: ConsentListener,
    ) {
        // This hands the ApiConfig to BaconApi alongside the consent settings, separately from
        // setApiConfig.
        BaconApi.setup(activity, userId, tokenConfig, apiConfig, cmpConfig, listener)
    }

    fun manageConsentForm(type: ConsentType, activity: Activity) {
        // As with showConsentFormIfRequired, the argument order is swapped for BaconApi.
        BaconApi.manageConsent(activity, type)
    }

    //endregion

    //region Backward Compatibility
    @Deprecated("Deprecated in favor of setDebugFakeAgeAssessmentConfig", ReplaceWith("setDebugFakeAgeAssessmentConfig(config)"))
    fun setDebugFakeSignalsConfig(config: FakeAgeAssessmentConfig?) {
        BaconApi.setFakeAgeAssessment(config)
    }

    @Deprecated("Use setDebugForceCustomAgeUI() instead.", ReplaceWith("setDebugForceCustomAgeUI(true)"))
    fun setForceCustomAgeUI(force: Boolean) {
        // The force value is forwarded unchanged, whatever the ReplaceWith hint suggests.
        setDebugForceCustomAgeUI(force)
    }
    //endregion

    fun closeExternalAccountDeletionForm() {
        // Nothing is closed here directly; the call only asks BaconApi to show the pending forget
        // status.
        BaconApi.showPendingForgetStatus()
    }
}
