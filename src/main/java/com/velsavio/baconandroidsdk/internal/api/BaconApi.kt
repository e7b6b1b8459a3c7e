package com.velsavio.baconandroidsdk.internal.api

import android.app.Activity
import android.content.Context
import com.velsavio.baconandroidsdk.api.AgeGatingListener
import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener
import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.internal.age.AgeGateManager
import com.velsavio.baconandroidsdk.internal.age.AgeGatingModule
import com.velsavio.baconandroidsdk.internal.api.age.AgeGatingListenerWrapper
import com.velsavio.baconandroidsdk.internal.api.consent.ConsentListenerWrapper
import com.velsavio.baconandroidsdk.internal.api.consent.ConsentWrapperFactory
import com.velsavio.baconandroidsdk.internal.api.deletion.UserDeletionListenerWrapper
import com.velsavio.baconandroidsdk.internal.api.restrictions.FeatureRestrictionsListenerWrapper
import com.velsavio.baconandroidsdk.internal.consent.ConsentManager
import com.velsavio.baconandroidsdk.internal.data.dao.AgeRangeTimestampStore
import com.velsavio.baconandroidsdk.internal.data.dao.SharedPrefsRepo
import com.velsavio.baconandroidsdk.internal.data.repo.DeviceIdRepository
import com.velsavio.baconandroidsdk.internal.datadog.AgeMetricReporter
import com.velsavio.baconandroidsdk.internal.forget.AgeRestrictionChecker
import com.velsavio.baconandroidsdk.internal.forget.ForgetDialog
import com.velsavio.baconandroidsdk.internal.forget.UnderAgeDeletionManager
import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.log.SdkLogger
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeGatingData
import com.velsavio.baconandroidsdk.model.age.AgePolicy
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus
import com.velsavio.baconandroidsdk.model.age.FakeAgeAssessmentConfig
import com.velsavio.baconandroidsdk.model.age.FeatureRestrictionsData
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import com.velsavio.baconandroidsdk.model.config.CmpConfig
import com.velsavio.baconandroidsdk.model.config.TokenConfig
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.forget.DeletionType
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus
import com.velsavio.baconandroidsdk.model.forget.toDeletionRequestType

internal object BaconApi {


    /**
     * This one prefs store backs every DeviceIdRepository and the AgeRangeTimestampStore created
     * here.
     */
    private val apiDataStore = SharedPrefsRepo()


    // Public API flows
    private val ageApi = AgeGatingListenerWrapper()
    /**
     * The consent wrapper reads consent data and refreshes the age probe through these method
     * references. It does not hold the managers themselves.
     */
    private val consentApi =
        ConsentListenerWrapper(
            wrapper = ConsentWrapperFactory(
                consentDataSupplier = ::getConsentData,
                onSetupFinishedSuccessfully = ::probeStoreAgeSignals
            )
        )
    private val restrictionsApi = FeatureRestrictionsListenerWrapper()
    private val deletionApi = UserDeletionListenerWrapper()
    private val forgetUserFlow = UserDeletionManager()
    /**
     * The consent manager shares the same forgetUserFlow instance that the deletion APIs use.
     */
    private val consentManager: ConsentManager = ConsentManager(forgetUserFlow, consentApi)

    // Private API flows
    private val ageManager = AgeGateManager(AgePolicy.DEFAULT)
    private val telemetry = AgeMetricReporter()


    /**
     * Both values are stored as given, including null. The method always returns true.
     */
    fun setDebugNetworkOrigin(
        xForwardedFor: String?,
        cloudFrontViewerAddress: String?
    ): Boolean {
        LogHelper.info(this, "⚒️ Setting debug network origin. X-Forwarded-For: $xForwardedFor, CloudFront-Viewer-Address: $cloudFrontViewerAddress")
        HttpRequestFactory.xForwardedFor = xForwardedFor
        HttpRequestFactory.cloudFrontViewerAddress = cloudFrontViewerAddress
        LogHelper.info(this, "✅ Finished setting debug network origin.")
        return true
    }

    /**
     * This does the same three resets as resetAgeCache and differs only in the log message.
     */
    fun resetCache() {
        ageManager.resetAgeCache()
        telemetry.clearMetricCache()
        cachedAgeData = null
        LogHelper.verbose(this, "✅ Finished resetting age cache.")
    }

    /**
     * Sets up the Bacon SDK with the given parameters.
     * 
     * @param activity The current Activity context used for SDK initialization
     * @param userId The user ID
     * @param tokenConfig Token configuration
     * @param apiConfig API configuration
     * @param cmpConfig CMP configuration
     * @param listener Callback interface to receive setup result
     */
    fun setup(
        activity: Activity,
        userId: String,
        tokenConfig: TokenConfig,
        apiConfig: ApiConfig,
        cmpConfig: CmpConfig,
        listener: ConsentListener
    ) {
        // The listener is registered before the call runs, so the setup flow and
        // reportConsentSetupFailure have a wrapped listener to report to.
        consentApi.register(listener)
        ApiCallCoordinator.executeApi(
            apiType = ApiType.SETUP,
            apiBlock = {
                setupSdk(
                    activity = activity,
                    apiConfig = apiConfig,
                    userId = userId,
                    tokenConfig = tokenConfig,
                    cmpConfig = cmpConfig
                )
            },
            onStateTransitionFailure = ::reportConsentSetupFailure
        )
    }

    /**
     * Enables debug logging for the Bacon SDK.
     * 
     * @param debugLogs Boolean flag to enable/disable debug logs
     */
    fun setDebugLogs(debugLogs: Boolean) {
        LogHelper.info(this, "📝 ${if (debugLogs) "Enabling" else "Disabling"} debug logs...")
        // The setting is applied between two info log lines, so both the start and the end of the
        // change are logged.
        SdkLogger.setDebugLogs(debugLogs)
        LogHelper.info(this, "✅ ${if (debugLogs) "Enabling" else "Disabling"} debug logs finished.")
    }

    /**
     * Sets up and shows the consent form if required and user hasn't already answered.
     * 
     * @param activity The current Activity where the form should be displayed
     * @param type The type of consent to request
     */
    fun requestConsent(activity: Activity, type: ConsentType) {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.REQUEST,
            apiBlock = {
                showConsentFormIfRequired(
                    activity = activity,
                    consentType = type
                )
            },
            onStateTransitionFailure = { failure ->
                reportConsentFailure(
                    consentType = type,
                    failure = failure
                )
            }
        )
    }

    /**
     * Reports the current consent data through the consent listener.
     */
    fun requestConsentData() {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.DATA,
            apiBlock = {
                consentApi.wrappedLocked().consentDataSucceeded()
            },
            onStateTransitionFailure = { failure ->
                reportConsentDataFailure(failure)
            }
        )
    }

    /**
     * Sets up the feature restrictions module.
     * 
     * @param listener FeatureRestrictionsListener to receive setup result and data
     */
    fun setFeatureRestrictionsListener(listener: FeatureRestrictionsListener) {
        // The listener is registered before executeApi, so reportFeatureRestrictionsFailure can
        // reach it if setup fails.
        restrictionsApi.register(listener)
        ApiCallCoordinator.executeApi(
            apiType = ApiType.FEATURE_RESTRICTIONS_SETUP,
            apiBlock = {
                setupFeatureRestrictionsFlow()
            },
            onStateTransitionFailure = { failure ->
                reportFeatureRestrictionsFailure(failure = failure)
            }
        )
    }

    /**
     * Fetches the feature restrictions and reports them via the FeatureRestrictionsListener.
     */
    fun fetchFeatureRestrictions() {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.FEATURE_RESTRICTIONS,
            apiBlock = {
                getFeatureRestrictions()
            },
            onStateTransitionFailure = { failure ->
                reportFeatureRestrictionsError(failure)
            }
        )
    }

    /**
     * Sets up the age gating module.
     * 
     * @param listener AgeGatingListener to receive setup result and data
     * @param useExternalPopup Whether to use an external popup for age gating
     */
    fun setAgeGatingListener(
        listener: AgeGatingListener,
        useExternalPopup: Boolean = false
    ) {
        // The listener is registered first, so a setup failure can be reported through
        // reportAgeAssessmentFailure.
        ageApi.register(listener)
        ApiCallCoordinator.executeApi(
            apiType = ApiType.AGE_SETUP,
            apiBlock = {
                setupAgeGating(useExternalPopup)
            },
            onStateTransitionFailure = ::reportAgeAssessmentFailure
        )
    }

    private fun setupAgeGating(forceExternalUI: Boolean) {
        // The UI mode and the external-answer hook are set before the call finishes. Any
        // assessment started after setup therefore sees them.
        ageManager.apply {
            customUiEnabled = forceExternalUI
            customUiCallback = ::reportAgeGatingExternally
        }

        // This flow finishes its own AGE_SETUP call right after wiring the manager. No
        // asynchronous work happens here.
        ApiCallCoordinator.finishApi(
            apiType = ApiType.AGE_SETUP,
            success = true
        )
    }

    /**
     * Sets the user's consent answer for a specific consent type.
     * 
     * @param type The type of consent
     * @param answer Boolean flag to indicate user's consent grant or not
     */
    fun setUserAnswer(type: ConsentType, answer: Boolean) {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.SET_USER_ANSWER,
            apiBlock = {
                setConsentUserAnswer(
                    consentType = type,
                    isGranted = answer
                )
            },
            onStateTransitionFailure = ::reportSetUserAnswerFailure
        )
    }

    /**
     * Fetches the current forget-user status.
     */
    fun fetchForgetStatus() {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.FETCH_FORGET_STATUS,
            apiBlock = { fetchForgetUserStatus() },
            onStateTransitionFailure = ::reportFetchForgetFailure
        )
    }

    /**
     * Cancels a forget user request.
     */
    fun cancelForgetUser() {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.CANCEL_FORGET_USER,
            apiBlock = { cancelForgetUserFlow() },
            onStateTransitionFailure = ::reportCancelForgetFailure
        )
    }

    /**
     * Requests deletion using the provided deletion type.
     */
    fun requestForgetUser(deletionType: DeletionType) {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.FORGET_USER,
            apiBlock = {
                requestDeletion(
                    deletionType = deletionType
                )
            },
            onStateTransitionFailure = ::reportDeletionFailure
        )
    }

    /**
     * Initializes the forget-user flow for the given user.
     */
    fun initializeUserDeletion(context: Context, userId: String, tokenConfig: TokenConfig): Failure? {
        // Prefs are loaded before the DeviceIdRepository is built over them. It does this
        // itself instead of relying on initialize having run.
        apiDataStore.loadPrefs(context)
        return forgetUserFlow.initialize(
            context = context,
            userId = userId,
            tokenConfig = tokenConfig,
            deviceIdRepo = DeviceIdRepository(
                sharedPrefsRepo = apiDataStore
            )
        )
    }

    /**
     * Shows a consent management dialog that allows users to change their consent choices.
     * 
     * @param activity The current Activity where the dialog should be displayed
     * @param type The type of consent to manage
     */
    fun manageConsent(activity: Activity, type: ConsentType) {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.MANAGE,
            apiBlock = {
                manageConsentForm(
                    activity = activity,
                    consentType = type
                )
            },
            onStateTransitionFailure = { failure ->
                reportManageConsentFailure(
                    consentType = type,
                    failure = failure
                )
            }
        )
    }

    /**
     * The probe is told whether an age listener is registered, as known at the moment of the call.
     */
    private fun probeStoreAgeSignals() {
        telemetry.probeStoreSignals(
            ageManager = ageManager,
            ageGatingEnabled = ageApi.isRegistered
        )
    }

    /**
     * This flag is separate from customUiEnabled, which is set through setAgeGatingListener.
     */
    fun setForceCustomUI(force: Boolean) {
        ageManager.forceCustomUi = force
        LogHelper.info(this, "⚒️ forceCustomUI ${if (force) "enabled" else "disabled"}")
    }

    /**
     * Checks if age signals are available on the given activity.
     * 
     * @param activity The activity to check for age signal support
     * @return True if the API is supported, false otherwise
     */
    fun isAgeSignalsAvailable(activity: Activity): Boolean {
        // This is answered directly by the manager and does not go through ApiCallCoordinator.
        return ageManager.isAgeSignalsAvailable(activity = activity)
    }

    /**
     * This should only be used for debugging purposes.
     *
     * Sets a fake age assessment configuration.
     * 
     * @param config The fake age assessment configuration, or null to disable it
     */
    fun setFakeAgeAssessment(config: FakeAgeAssessmentConfig?) {
        ageManager.fakeAssessmentConfig = config
        // A null config turns the fake assessment off and logs "disabled".
        LogHelper.info(this, "⚒️ Fake age assessment ${config?.let { "enabled — $it" } ?: "disabled"}")
    }

    fun setForceAgeGating(force: Boolean) {
        ageManager.forceAgeGating = force
        LogHelper.info(this, "⚒️ DEBUG force age gating ${if (force) "enabled" else "disabled"}")
    }

    /**
     * Sets a DEBUG override for feature restrictions data.
     *
     * Pass null to clear the override.
     *
     * @param data The data to inject, or null to remove the override
     */
    fun overrideFeatureRestrictions(data: FeatureRestrictionsData?) {
        // A null value clears the override. A non-null value logs its region and its number of
        // restrictions.
        ageManager.featureRestrictionsOverride = data
        if (data != null) {
            LogHelper.info(this, "⚒️ DEBUG feature restrictions override enabled for region ${data.region} with ${data.restrictions.size} restriction(s)")
        } else {
            LogHelper.info(this, "⚒️ DEBUG feature restrictions override disabled")
        }
    }

    /**
     * Registers the base request options.
     * 
     * @param context The current Application context
     * @param apiConfig Configuration for API endpoints and environment settings
     */
    fun initialize(context: Context, apiConfig: ApiConfig) {

        // Prefs must be loaded before the timestamp store and the device ID repository read from
        // apiDataStore.
        apiDataStore.loadPrefs(context)

        telemetry.initialize(
            apiConfig = apiConfig,
            dao = AgeRangeTimestampStore(apiDataStore, null)
        )

        // Age gating dependencies are registered with the same ageManager that the public age
        // calls use.
        AgeGatingModule.registerDependencies(ageManager, context, apiConfig)
        forgetUserFlow.setup(
            context = context,
            apiConfig = apiConfig,
            deviceIdRepo = DeviceIdRepository(
                sharedPrefsRepo = apiDataStore
            )
        )
    }

    /**
     * Initiates a new age assessment.
     * 
     * @param activity The current Activity where the assessment should be displayed
     */
    fun requestAgeAssessment(activity: Activity) {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.AGE_REQUEST,
            apiBlock = {
                showAgeAssessment(
                    context = activity
                )
            },
            onStateTransitionFailure = ::reportAgeAssessmentError
        )
    }

    /**
     * Sets the user's age answer when external age gating UI is required.
     * 
     * Call this if #onAgeGatingExternally of the AgeGatingListener has been received.
     * 
     * @param age The age provided by the user
     */
    fun submitAgeAnswer(age: Int) {
        ApiCallCoordinator.executeApi(
            apiType = ApiType.AGE_SET_USER_ANSWER,
            apiBlock = {
                setAgeAnswer(
                    age = age
                )
            },
            onStateTransitionFailure = ::reportSetUserAgeAnswerFailure
        )
    }

    /**
     * Sets up user deletion functionality.
     * 
     * @param listener UserDeletionListener to receive setup results and deletion status updates
     */
    fun setUserDeletionListener(listener: UserDeletionListener) {
        // The listener is registered even though setup failures are dropped by ignoreFailure,
        // because the later deletion calls report through it.
        deletionApi.register(listener)
        ApiCallCoordinator.executeApi(
            apiType = ApiType.USER_DELETION_SETUP,
            apiBlock = { setupUserDeletion() },
            onStateTransitionFailure = ::ignoreFailure
        )
    }

    /**
     * Shows the account deletion form if required by attempting to fetch the latest forget-user status.
     * 
     * When [external] is true, the scheduled status is kept as pending and reported to the
     * UserDeletionListener so the host app can show its own form.
     * 
     * Reports the current forget-user status result via UserDeletionListener.
     */
    fun showAccountDeletionForm(activity: Activity, external: Boolean) {
        // Three outcomes are reported through the deletion listener: scheduled, not scheduled, and
        // failure. Failures from the coordinator itself go to the same failure callback.
        ApiCallCoordinator.executeApi(
            apiType = ApiType.SHOW_ACCOUNT_DELETION_FORM_IF_REQUIRED,
            apiBlock = {
                forgetUserFlow.checkCachedDeletion(
                    onCachedDeletionFound = { status ->
                        if (external) {
                            // On the external path the status is kept, so showPendingForgetStatus
                            // can later report it as a success once the host app has shown its own
                            // form.
                            pendingForgetStatus = status
                            deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredExternally(status)
                        } else {
                            // On the internal path nothing is kept pending. Success or failure is
                            // reported from the dialog's own callbacks, not when the dialog is
                            // shown.
                            ForgetDialog.show(
                                activity = activity,
                                status = status,
                                onClosed = {
                                    deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredSuccess(status)
                                },
                                onFailure = { failure ->
                                    deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredFailure(failure)
                                }
                            )
                        }
                    },
                    onNotRequired = {
                        deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredSuccess(null)
                    },
                    onFailure = { failure ->
                        deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredFailure(failure)
                    }
                )
            },
            onStateTransitionFailure = { stateTransitionFailure ->
                deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredFailure(stateTransitionFailure)
            }
        )
    }


    fun showPendingForgetStatus() {
        // The pending status is consumed once. It is cleared before reporting, so a second call,
        // or a call with nothing stored, reports nothing.
        val status = pendingForgetStatus ?: return
        pendingForgetStatus = null

        deletionApi.wrappedLocked().onShowAccountDeletionFormIfRequiredSuccess(status)
    }

    /**
     * No reset is performed: the method logs a warning and always returns false. The context is
     * not used.
     */
    fun resetSdk(context: Context): Boolean {
        LogHelper.verbose(this, "🌀 Resetting BaconSDK...")
        LogHelper.warn(this, "❌ Unexpected API call 'reset' on non debug build.")
        return false
    }

    private fun setupSdk(
        activity: Activity,
        apiConfig: ApiConfig,
        userId: String,
        tokenConfig: TokenConfig,
        cmpConfig: CmpConfig
    ) {
        // Telemetry is bound to the Activity before prefs are loaded and consent setup starts.
        telemetry.bindActivity(
            activity = activity,
            setupApiConfig = apiConfig
        )


        // setupSdk loads prefs again from the Activity before consent setup builds its own
        // DeviceIdRepository.
        apiDataStore.loadPrefs(activity)

        consentManager.setUp(
            userId = userId,
            tokenConfig = tokenConfig,
            cmpConfig = cmpConfig,
            apiConfig = apiConfig,
            deviceIdRepo = DeviceIdRepository(sharedPrefsRepo = apiDataStore),
            activity = activity
        )
    }

    private fun setupFeatureRestrictionsFlow() {
        // Feature-restrictions setup has nothing to prepare, so the call finishes at once with
        // true.
        ApiCallCoordinator.finishApi(
            apiType = ApiType.FEATURE_RESTRICTIONS_SETUP,
            success = true
        )
    }

    private fun setupUserDeletion() {
        // User deletion setup likewise finishes at once with true.
        ApiCallCoordinator.finishApi(
            apiType = ApiType.USER_DELETION_SETUP,
            success = true
        )
    }

    /**
     * This is used by the consent wrapper factory to report consent data.
     */
    private fun getConsentData() = consentManager.getConsentData()

    private fun showConsentFormIfRequired(activity: Activity, consentType: ConsentType) {
        consentManager.showConsentFormIfRequired(activity, consentType)
    }

    private fun manageConsentForm(activity: Activity, consentType: ConsentType) {
        consentManager.manageConsentForm(activity, consentType)
    }

    private fun setConsentUserAnswer(consentType: ConsentType, isGranted: Boolean) {
        // An answer the consent's flow does not take finishes SET_USER_ANSWER as a failure.
        if (!consentManager.setConsent(consentType, isGranted)) {
            return reportSetUserAnswerFailure(Failure(Failure.FailureType.CONSENT_CANNOT_BE_CHANGED))
        }
        // The answer is applied first, then SET_USER_ANSWER is finished with true.
        ApiCallCoordinator.finishApi(
            apiType = ApiType.SET_USER_ANSWER,
            success = true
        )
    }

    /**
     * Success and failure both go to the restrictions listener. This call never finishes through
     * finishApi here.
     */
    private fun getFeatureRestrictions() {
        ageManager.getFeatureRestrictions(
            onSuccess = ::reportFeatureRestrictionsAvailable,
            onFailure = ::reportFeatureRestrictionsError
        )
    }

    private fun requestDeletion(deletionType: DeletionType) {
        // Age data from an assessment in this process is preferred over stored data. If there is
        // no repository, ageData is null and resolveRestriction receives null.
        val ageData = cachedAgeData ?: ageManager.repository?.load()
        // The age range is only sent for DeletionType.UnderAge. Every other deletion type passes
        // null, even when age data exists.
        val userDeleteAgeRange =
            AgeRestrictionChecker
                .resolveRestriction(ageGatingData = ageData)
                .takeIf { deletionType == DeletionType.UnderAge }

        forgetUserFlow.requestDeletion(
            deletionRequestType = deletionType.toDeletionRequestType(),
            deletionAgeRange = userDeleteAgeRange,
            onSuccess = { result ->
                deletionApi.wrappedLocked().onForgetUserResultSuccess(result = result)
            },
            onFailure = { failure ->
                deletionApi.wrappedLocked().onForgetUserResultFailure(failure = failure)
            }
        )
    }

    private fun fetchForgetUserStatus() {
        // The outcomes of the status fetch are mapped one to one onto the listener: scheduled, not
        // scheduled and failure.
        forgetUserFlow.getDeletionStatus(
            onScheduled = { status ->
                deletionApi.wrappedLocked().onFetchForgetStatusScheduled(status = status)
            },
            onNotScheduled = {
                deletionApi.wrappedLocked().onFetchForgetStatusNotScheduled()
            },
            onFailure = { failure ->
                deletionApi.wrappedLocked().onFetchForgetStatusFailure(failure = failure)
            }
        )
    }

    private fun cancelForgetUserFlow() {
        // Cancelling clears the cached deletion, and the result goes to the cancel callbacks.
        forgetUserFlow.clearCachedDeletion(
            onSuccess = {
                deletionApi.wrappedLocked().onCancelForgetUserResultSuccess()
            },
            onFailure = { failure ->
                deletionApi.wrappedLocked().onCancelForgetUserResultFailure(failure = failure)
            }
        )
    }

    @Volatile
    private var cachedAgeData: AgeGatingData? = null
    
    /**
     * This flag is only read when auto-deletion is scheduled or cancelled. Changing it does not
     * affect work already scheduled.
     */
    @Volatile
    private var autoUnderageDeletionEnabled = false
    
    @Volatile
    private var pendingForgetStatus: ForgetUserStatus? = null

    private fun showAgeAssessment(context: Activity) {

        // The recoverable-failure hook is set before getAgeGating starts, so recoverable failures
        // during this assessment reach the age listener.
        ageManager.failureCallback = ::reportAgeRecoverableFailure

        val callback = object : AgeGateManager.AgeGateCallback {
            override fun onSuccess(data: AgeGatingData) {
                // cachedAgeData is stored before any listener callback runs, so a deletion request
                // made from inside that callback already sees this data.
                cachedAgeData = data
                telemetry.emitMetric(context, data)
                
                // Pass the data on to the under-age deletion flow
                cancelUnderAgeAutoDeletion(data)
                scheduleUnderAgeAutoDeletion(data)
                
                // Each successful assessment gives exactly one listener callback. UNDER_13 goes to
                // the block callback, and every other status goes to onAgeGatingDataAvailable.
                when {
                    data.assessment.status == AgeUserStatus.UNDER_13 -> {
                        // Instruct host app to block immediately
                        ageApi.wrappedLocked().onUserMustBeBlockedDueToAge(data)
                    }
                    else -> {
                        ageApi.wrappedLocked().onAgeGatingDataAvailable(data)
                    }
                }
            }

            // Assessment failures go to the age listener. cachedAgeData keeps its previous value.
            override fun onFailure(failure: Failure) {
                ageApi.wrappedLocked().onAgeAssessmentFailed(failure)
            }
        }

        ageManager.getAgeGating(context, delegate = callback)
    }

    /**
     * Resets the age data cache and the reporter's metric cache.
     */
    fun resetAgeCache() {
        ageManager.resetAgeCache()
        telemetry.clearMetricCache()
        cachedAgeData = null
        LogHelper.verbose(this, "✅ Finished resetting age cache to default.")
    }

    /**
     * Sets the auto-deletion flag passed to the under-age deletion flow.
     */
    fun setAutoUnderageDeletion(enabled: Boolean) {
        autoUnderageDeletionEnabled = enabled
    }

    private fun scheduleUnderAgeAutoDeletion(data: AgeGatingData) {
        UnderAgeDeletionManager.scheduleAutoDeletion(
            enabled = autoUnderageDeletionEnabled,
            data = data,
            deletionManager = forgetUserFlow,
            listener = deletionApi.wrappedLocked()
        )
    }

    private fun cancelUnderAgeAutoDeletion(data: AgeGatingData) {
        UnderAgeDeletionManager.cancelAutoDeletion(
            enabled = autoUnderageDeletionEnabled,
            data = data,
            deletionManager = forgetUserFlow,
            listener = deletionApi.wrappedLocked()
        )
    }

    private fun setAgeAnswer(age: Int) {
        // A null result from deliverExternalAge means the age was accepted, and only then is the
        // call finished. On failure the age listener is told directly and finishApi is not called.
        val failure = ageManager.deliverExternalAge(age)
        if (failure != null) {
            ageApi.wrappedLocked().onSetUserAgeAnswerFailure(failure)
        } else {
            ApiCallCoordinator.finishApi(
                apiType = ApiType.AGE_SET_USER_ANSWER,
                success = true
            )
        }
    }

    private fun reportConsentSetupFailure(failure: Failure) {
        consentApi.wrappedLocked().onSetupFailure(failure)
    }

    private fun reportConsentDataFailure(failure: Failure) {
        consentApi.wrappedLocked().onConsentDataFailure(failure)
    }

    private fun reportConsentFailure(consentType: ConsentType, failure: Failure) {
        consentApi.wrappedLocked().showConsentFormFailed(
            consentType = consentType,
            failure = failure
        )
    }

    private fun reportManageConsentFailure(consentType: ConsentType, failure: Failure) {
        consentApi.wrappedLocked().manageConsentFormFailed(
            consentType = consentType,
            failure = failure
        )
    }

    private fun reportSetUserAnswerFailure(failure: Failure) {
        consentApi.wrappedLocked().onSetUserAnswerFailure(failure)
    }

    /**
     * Setup failures and fetch failures both end up in onFeatureRestrictionsFailed.
     */
    private fun reportFeatureRestrictionsFailure(failure: Failure) {
        restrictionsApi.wrappedLocked().onFeatureRestrictionsFailed(failure)
    }

    private fun reportFeatureRestrictionsError(failure: Failure) {
        restrictionsApi.wrappedLocked().onFeatureRestrictionsFailed(failure)
    }

    private fun reportFeatureRestrictionsAvailable(featureRestrictionsData: FeatureRestrictionsData) {
        restrictionsApi.wrappedLocked().onFeatureRestrictionsAvailable(featureRestrictionsData)
    }

    private fun reportDeletionFailure(stateTransitionFailure: Failure) {
        deletionApi.wrappedLocked().onForgetUserResultFailure(failure = stateTransitionFailure)
    }

    /**
     * Errors from user deletion setup are dropped on purpose, so this parameter is never read.
     */
    private fun ignoreFailure(@Suppress("UNUSED_PARAMETER") failure: Failure) {
        // Failures of the user deletion setup are not reported
    }

    private fun reportFetchForgetFailure(failure: Failure) {
        deletionApi.wrappedLocked().onFetchForgetStatusFailure(failure)
    }

    private fun reportCancelForgetFailure(failure: Failure) {
        deletionApi.wrappedLocked().onCancelForgetUserResultFailure(failure = failure)
    }

    private fun reportAgeAssessmentError(failure: Failure){
        ageApi.wrappedLocked().onAgeAssessmentFailed(failure)
    }

    private fun reportAgeAssessmentFailure(failure: Failure){
        ageApi.wrappedLocked().onAgeAssessmentFailed(failure)
    }

    private fun reportSetUserAgeAnswerFailure(failure: Failure){
        ageApi.wrappedLocked().onSetUserAgeAnswerFailure(failure)
    }

    /**
     * This is called by the manager when customUiEnabled needs the host app to supply the age
     * through submitAgeAnswer.
     */
    private fun reportAgeGatingExternally(){
        ageApi.wrappedLocked().onAgeGatingExternally()
    }

    private fun reportAgeRecoverableFailure(failure: Failure){
        ageApi.wrappedLocked().onAgeAssessmentRecoverableFailure(failure)
    }

}
