/*
 * Coordinates age gating. It obtains region feature restrictions from the configured source or a
 * debug override, then checks the repository cache, the backend gating flag and the region policy.
 * From these it either reuses a cached assessment or gets a new one from Google Play Age Signals,
 * the built-in AgeInputDialog or the host's custom UI, and hands the resulting AgeGatingData to an
 * AgeGateCallback. All configuration properties and pendingCompletion share one lock, and
 * pendingCompletion links showCustomDialog to a later deliverExternalAge call.
 * featureRestrictionsSource and repository should be set before getAgeGating, or it can only serve
 * stale cache or fail.
 */
package com.velsavio.baconandroidsdk.internal.age

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.android.play.agesignals.AgeSignalsException
import com.velsavio.baconandroidsdk.internal.age.policy.RegionAgePolicy
import com.velsavio.baconandroidsdk.internal.age.policy.RegionPolicy
import com.velsavio.baconandroidsdk.internal.data.repo.AgeGatingRepository
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeAssessment
import com.velsavio.baconandroidsdk.model.age.AgeGatingData
import com.velsavio.baconandroidsdk.model.age.AgeParentalControls
import com.velsavio.baconandroidsdk.model.age.AgePolicy
import com.velsavio.baconandroidsdk.model.age.AgeSource
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus
import com.velsavio.baconandroidsdk.model.age.FakeAgeAssessmentConfig
import com.velsavio.baconandroidsdk.model.age.FeatureRestrictionsData

/**
 * Main age-gating orchestrator: fetches feature restrictions, resolves age assessment policy, and
 * returns final age gating payload to callers.
 */
internal class AgeGateManager(private val policy: AgePolicy = AgePolicy.DEFAULT) {
    /**
     * Each getAgeGating call ends in at most one of these; on the custom-UI path the result waits
     * until deliverExternalAge supplies an age.
     */
    interface AgeGateCallback {
        fun onSuccess(data: AgeGatingData)
        fun onFailure(failure: Failure)
    }

    /**
     * Monitor behind every property accessor below and around pendingCompletion; JVM monitors are
     * reentrant, so code already holding it can still call those accessors.
     */
    private val lock = Any()
    /**
     * Decides per region whether self-declaration is allowed, how a new assessment is merged with
     * a cached one, and whether US precedence applies when logging.
     */
    private val regionPolicy: RegionPolicy = RegionAgePolicy()

    /**
     * Completion waiting for a host-supplied age; set by showCustomDialog, taken by
     * deliverExternalAge and dropped by reset and resetAgeCache. Only one can wait, so a second
     * custom-UI request replaces the first, and the first caller then gets no result.
     */
    private var pendingCompletion: ((Result<AgeAssessment>) -> Unit)? = null
    /**
     * Created lazily from the first Activity's application context and then reused; fakeConfig is
     * copied onto it before every use, so a changed fakeAssessmentConfig applies from the next
     * request.
     */
    private var ageSignalsAdapter: GooglePlayAgeSignalsAdapter? = null

    // Last decision taken by the age assessment flow, for diagnostics.
    var lastAgeFlowPath: String = "--"

    /**
     * When null, getFeatureRestrictions fails with AGE_API_NOT_AVAILABLE, and getAgeGating returns
     * stale cache or AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED.
     */
    var featureRestrictionsSource: FeatureRestrictionsSource? = null
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Read once per getAgeGating call for the cache check, written only when persistToCache is
     * true, and cleared by both reset methods.
     */
    var repository: AgeGatingRepository? = null
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Copied onto the adapter before every availability check or request.
     */
    var fakeAssessmentConfig: FakeAgeAssessmentConfig? = null
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * When true, the Play adapter is skipped entirely; regions that forbid self-declaration then
     * get an UNKNOWN Google assessment instead of a prompt.
     */
    var forceCustomUi: Boolean = false
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * When set, both fetch methods return a copy of this instead of calling the source; it also
     * forces a refresh and a fresh assessment, and the result is not persisted.
     */
    var featureRestrictionsOverride: FeatureRestrictionsData? = null
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Turns a backend "not required" into required in applyForcedAgeGating, and, like the
     * override, forces a refresh and a fresh assessment.
     */
    var forceAgeGating: Boolean = false
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Routes showCustomDialog to customUiCallback instead of AgeInputDialog; the answer must then
     * come back through deliverExternalAge.
     */
    var customUiEnabled: Boolean = false
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Invoked with no arguments after the completion is stored; if null, the flow stays pending
     * with nothing shown to the user.
     */
    var customUiCallback: (() -> Unit)? = null
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Side channel told about AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION, while the main flow still
     * succeeds with an UNKNOWN assessment.
     */
    var failureCallback: ((Failure) -> Unit)? = null
        get() = synchronized(lock) { field }
        set(value) { synchronized(lock) { field = value } }

    /**
     * Drops the source, repository, pending completion, failure callback and debug overrides, and
     * clears the stored cache; fakeAssessmentConfig, forceCustomUi, the custom UI settings and the
     * adapter are kept.
     */
    fun reset() {
        val repo: AgeGatingRepository?
        synchronized(lock) {
            // The repository is captured inside the lock, before the field is nulled, so it can
            // still be cleared after the lock is released.
            repo = repository
            featureRestrictionsSource = null
            repository = null
            pendingCompletion = null
            failureCallback = null
            featureRestrictionsOverride = null
            forceAgeGating = false
        }
        // clear() runs outside the lock, so repository work never holds the monitor that every
        // property accessor needs.
        repo?.clear()
        lastAgeFlowPath = "--"
        LogHelper.info(this, "reset()")
    }

    /**
     * Unlike reset(), this keeps featureRestrictionsSource, repository and failureCallback, and
     * drops only cached data and debug overrides.
     */
    fun resetAgeCache() {
        val repo: AgeGatingRepository?
        synchronized(lock) {
            repo = repository
            pendingCompletion = null
            featureRestrictionsOverride = null
            forceAgeGating = false
        }
        repo?.clear()
        lastAgeFlowPath = "--"
        LogHelper.info(this, "resetAgeCache()")
    }

    /**
     * One-shot fetch of restrictions alone: it uses no cache, no TTL stamp and no age assessment,
     * and it drops the source's age gating flag.
     */
    fun getFeatureRestrictions(
        onSuccess: (FeatureRestrictionsData) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        val cached = featureRestrictionsOverride
        if (cached != null) {
            LogHelper.info(this, "DEBUG feature restrictions override active — returning simulated restrictions")
            // A copy is returned so the caller cannot change the stored override through the list
            // it receives.
            onSuccess(copyRestrictions(cached))
            return
        }

        val api = featureRestrictionsSource
        if (api == null) {
            LogHelper.info(this, "fetchFeatureRestrictions: API not configured")
            onFailure(Failure(Failure.FailureType.AGE_API_NOT_AVAILABLE))
            return
        }
        api.fetch(
            { region, restrictions, _ ->
                onSuccess(FeatureRestrictionsData(
                    restrictions = restrictions,
                    region = region,
                ))
            },
            onFailure = onFailure,
        )
    }

    /**
     * Decision order is gate validation, cache hit, debug override, missing source, and then the
     * network fetch; each stage returns early, so exactly one of them drives the callback.
     */
    fun getAgeGating(
        activity: Activity,
        ageGates: List<Int> = policy.gates,
        forceFeatureRestrictionsRefresh: Boolean = false,
        delegate: AgeGateCallback,
    ) {
        // Rejects the request before any cache or network work, for example for [13] or [18, 13].
        if (!isValidGateList(ageGates)) {
            delegate.onFailure(Failure(Failure.FailureType.AGE_INVALID_GATES))
            return
        }

        val repo = repository
        // The cache is loaded before any refresh decision, so the same snapshot feeds the hit
        // check, the stale fallback and later region comparison or merge.
        val cachedData = repo?.load()
        // isDebugOverrideActive() is true only while a debug override or forced age gating is set,
        // so either flag makes forceRefresh true and skips the cache hit below.
        val forceRefresh = needsRefresh(forceFeatureRestrictionsRefresh)
        val debugOverrideActive = isDebugOverrideActive()

        // A cache hit needs no forced refresh, a stored payload and featureRestrictions.isValid();
        // the stored data is returned as is, with no new assessment.
        if (!forceRefresh && cachedData != null && cachedData.featureRestrictions.isValid()) {
            LogHelper.info(this, "Cache hit (within TTL) — returning immediately")
            delegate.onSuccess(cachedData)
            return
        }

        // The override path passes isAgeGatingRequired = false, so without forceAgeGating it
        // yields an UNKNOWN assessment; persistToCache is false, so nothing is saved.
        val localOverride = featureRestrictionsOverride
        if (localOverride != null) {
            LogHelper.info(
                this,
                "DEBUG feature restrictions override active — skipping feature_restrictions network request",
            )
            applyRestrictions(
                fresh = copyRestrictions(localOverride),
                isAgeGatingRequired = false,
                cached = cachedData,
                activity = activity,
                ageGates = ageGates,
                forceFreshAssessment = debugOverrideActive,
                persistToCache = false,
                delegate = delegate,
            )
            return
        }

        LogHelper.info(this, "TTL expired or no cache — fetching feature restrictions")

        // 1. Fetch feature_restrictions
        val api = featureRestrictionsSource
        if (api == null) {
            LogHelper.warn(this, "API not configured — degrading gracefully")
            // With no source, an expired cache is still served, and only an empty cache turns into
            // a failure.
            degradeToCache(
                cached = cachedData,
                activity = activity,
                ageGates = ageGates,
                repo = repo,
                featureRestrictionsError = Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED),
                delegate = delegate,
            )
            return
        }

        // hasNoRestrictionsOverride() is evaluated when the response arrives, so an override set
        // while the request is in flight stops the result from being saved.
        api.fetch(
            onSuccess = { region, restrictions, isAgeGatingRequired ->
                applyRestrictions(
                    fresh = FeatureRestrictionsData(
                        restrictions = restrictions,
                        region = region,
                    ),
                    isAgeGatingRequired = isAgeGatingRequired,
                    cached = cachedData,
                    activity = activity,
                    ageGates = ageGates,
                    forceFreshAssessment = debugOverrideActive,
                    persistToCache = hasNoRestrictionsOverride(),
                    delegate = delegate,
                )
            },
            onFailure = { error ->
                LogHelper.warn(this, "feature_restrictions failed (${error.message}) — degrading gracefully")
                degradeToCache(
                    cached = cachedData,
                    activity = activity,
                    ageGates = ageGates,
                    repo = repo,
                    featureRestrictionsError = error,
                    delegate = delegate,
                )
            },
        )
    }

    /**
     * Direct store request with no region policy, caching, merge or self-declaration fallback.
     */
    fun requestStoreAgeAssessment(
        activity: Activity,
        completion: (Result<AgeAssessment>) -> Unit,
    ) {
        if (ageSignalsAdapter == null) {
            ageSignalsAdapter = GooglePlayAgeSignalsAdapter(activity.applicationContext, policy)
        }
        ageSignalsAdapter?.fakeConfig = fakeAssessmentConfig
        // The elvis branch runs only when the safe call yields null.
        ageSignalsAdapter?.requestAgeAssessment(activity, completion)
            ?: completion(Result.failure(Exception(Failure.FailureType.AGE_STORE_UNAVAILABLE.message)))
    }

    /**
     * Also creates the adapter on first use, from this activity's application context.
     */
    fun isAgeSignalsAvailable(activity: Activity): Boolean {
        if (ageSignalsAdapter == null) {
            ageSignalsAdapter = GooglePlayAgeSignalsAdapter(activity.applicationContext, policy)
        }
        ageSignalsAdapter?.fakeConfig = fakeAssessmentConfig
        return ageSignalsAdapter?.isAvailable() == true
    }

    /**
     * Returns null when the age was delivered, or a Failure saying why it was not.
     */
    fun deliverExternalAge(age: Int): Failure? {
        // A negative age is rejected before the pending completion is taken, so the same prompt
        // can still accept a corrected answer.
        if (age < 0) return Failure(Failure.FailureType.AGE_EXTERNAL_INVALID_ANSWER)
        // Take-and-clear under the lock makes each prompt accept one answer; a second call gets
        // AGE_EXTERNAL_ANSWER_NOT_PENDING.
        val completion = synchronized(lock) {
            val pending = pendingCompletion
            pendingCompletion = null
            pending
        } ?: return Failure(Failure.FailureType.AGE_EXTERNAL_ANSWER_NOT_PENDING)
        val assessment = assessmentFromSelfDeclaration(age)
        // The completion runs outside the lock, because it can continue into merging, saving and
        // the caller's delegate.
        completion(Result.success(assessment))
        return null
    }

    /**
     * Ends in the host's custom UI when customUiEnabled is set, otherwise in AgeInputDialog;
     * either way completion receives the outcome later.
     */
    private fun showCustomDialog(activity: Activity, completion: (Result<AgeAssessment>) -> Unit) {
        if (customUiEnabled) {
            // Storing the completion and reading the callback under one lock keeps them a matching
            // pair if the settings change concurrently.
            val callback = synchronized(lock) {
                pendingCompletion = completion
                customUiCallback
            }
            callback?.invoke()
            return
        }

        // AgeInputDialog needs supportFragmentManager, so a plain Activity fails at once instead
        // of showing a prompt.
        val fragmentActivity = activity as? FragmentActivity
        if (fragmentActivity == null) {
            LogHelper.warn(this, "Activity is not a FragmentActivity, cannot show custom dialog")
            completion(Result.failure(Exception("Missing FragmentActivity")))
            return
        }

        val dialog = AgeInputDialog().apply {
            this.policy = this@AgeGateManager.policy
            // The listener gets null when the dialog is dismissed, which deliverAssessment turns
            // into a failure.
            this.listener = AgeInputDialog.AgeAssessmentListener { assessment -> deliverAssessment(completion, assessment) }
        }
        dialog.show(fragmentActivity.supportFragmentManager, "AgeInputDialog")
    }

    /**
     * Fallback when restrictions cannot be fetched: any cached payload is returned, even one that
     * failed the validity check in getAgeGating.
     */
    private fun degradeToCache(
        cached: AgeGatingData?,
        activity: Activity,
        ageGates: List<Int>,
        repo: AgeGatingRepository?,
        featureRestrictionsError: Failure = Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED),
        delegate: AgeGateCallback,
    ) {
        if (cached != null) {
            LogHelper.info(this, "Stale cache available — returning without new age assessment")
            logResult(cached)
            delegate.onSuccess(cached)
            return
        }
        LogHelper.warn(
            this,
            "No cache and feature restrictions unavailable — age gating guard rail blocked assessment",
        )
        // With no cache there is nothing to return, and the caller gets the fetch error itself, or
        // the default request-failed Failure when there is no source.
        delegate.onFailure(featureRestrictionsError)
    }

    /**
     * Applies normalized feature restrictions payload and decides whether age-gating flows into
     * reuse-cache, dialog, or store-assessment paths.
     *
     * @param fresh Latest feature restrictions data from backend/API or local override.
     * @param isAgeGatingRequired Backend explicit gating signal; may be forced to `true` by the
     * debug force-age-gating flag.
     * @param cached Previously cached gating payload used for same-region reuse and reference merge.
     * @param activity Workflow UI context used when fresh assessment is required.
     * @param ageGates Requested age gates.
     * @param forceFreshAssessment Forces new assessment request even for same region.
     * @param persistToCache TTL-stamp + persists fresh outcome to repository.
     * @param delegate Final result callback.
     */
    private fun applyRestrictions(
        fresh: FeatureRestrictionsData,
        isAgeGatingRequired: Boolean,
        cached: AgeGatingData?,
        activity: Activity,
        ageGates: List<Int>,
        forceFreshAssessment: Boolean,
        persistToCache: Boolean,
        delegate: AgeGateCallback,
    ) {
        // TTL is stamped only for data that will be saved; override copies keep whatever TTL
        // fields they were copied with.
        if (persistToCache) {
            fresh.ttlEpochDays = computeTtlDays()
        }

        val incomingRegion = fresh.region
        // The effective flag decides everything below; the backend value is not used again.
        val effectiveAgeGatingRequired = applyForcedAgeGating(isAgeGatingRequired)

        if (!effectiveAgeGatingRequired) {
            LogHelper.info(
                this,
                "Region $incomingRegion does not require age gating — skipping age assessment",
            )
            // With gating off, the assessment is an UNKNOWN with source BACKEND, and
            // isAgeGatingRequired is stored as false, so a later same-region call with gating on
            // still requests a fresh assessment.
            val result = AgeGatingData(
                assessment = unknownAssessment(),
                featureRestrictions = fresh,
                isAgeGatingRequired = false,
            )
            logResult(result)
            if (persistToCache) {
                repository?.save(result)
            }
            delegate.onSuccess(result)
            return
        }

        val cachedRegion = cached?.featureRestrictions?.region ?: ""

        // The cached == null test also lets the else branch use cached as non-null. With no cache,
        // cachedRegion is "", so a fresh assessment is requested, as it is for a cache saved while
        // gating was off, which holds no assessment.
        if (forceFreshAssessment || incomingRegion != cachedRegion || cached == null || !cached.isAgeGatingRequired) {
            LogHelper.info(
                this,
                "Region changed ($cachedRegion → $incomingRegion) or no cache — requesting age assessment",
            )
            // The cached assessment is merged with the new one through the region policy even when
            // the region changed; on failure the Throwable is mapped by toFailure, and nothing is
            // saved, so the earlier cache stays.
            requestAssessmentForRegion(
                activity = activity,
                ageGates = ageGates,
                region = incomingRegion,
            ) { result ->
                result.fold(
                    onSuccess = { assessment ->
                        val merged = mergeAssessment(
                            cached = cached?.assessment,
                            incoming = assessment,
                            region = incomingRegion,
                        )
                        val data = AgeGatingData.withComputedUnderAgeOfConsent(
                            assessment = merged,
                            featureRestrictions = fresh,
                            isAgeGatingRequired = true,
                        )
                        logResult(data)
                        if (persistToCache) {
                            repository?.save(data)
                        }
                        delegate.onSuccess(data)
                    },
                    onFailure = { error -> delegate.onFailure(error.toFailure()) },
                )
            }
        } else {
            // Reached only for a same-region cache saved while gating was on, with no debug
            // override; the cached assessment is reused, and only the restrictions and TTL are
            // refreshed.
            LogHelper.info(this, "Same region ($incomingRegion) — reusing cached assessment")
            // withComputedUnderAgeOfConsent rebuilds the payload from the reused assessment and
            // the new restrictions rather than returning the cached object.
            val data = AgeGatingData.withComputedUnderAgeOfConsent(
                assessment = cached.assessment,
                featureRestrictions = fresh,
                isAgeGatingRequired = true,
            )
            logResult(data)
            if (persistToCache) {
                repository?.save(data)
            }
            delegate.onSuccess(data)
        }
    }

    /**
     * Requests an age assessment for the given region and delivers it to the completion path.
     *
     * @param activity Workflow UI context.
     * @param ageGates Requested age gates.
     * @param region Region from feature restrictions.
     * @param onComplete Final callback with domain assessment or failure.
     */
    private fun requestAssessmentForRegion(
        activity: Activity,
        ageGates: List<Int>,
        region: String,
        onComplete: (Result<AgeAssessment>) -> Unit,
    ) {
        // When the region policy does not allow self-declaration, it is forbidden and
        // only the store result may be used.
        val allowsSelfDeclaration = regionPolicy.allowsSelfDeclaration(region)
        // shouldForbidSelfDeclaration is captured here, so the later Play failure callback uses
        // the region decision made at request time.
        val shouldForbidSelfDeclaration = !allowsSelfDeclaration

        // forceCustomUi skips the Play adapter, but a region that forbids self-declaration still
        // cannot reach the custom prompt.
        if (forceCustomUi) {
            if (!allowsSelfDeclaration) {
                lastAgeFlowPath = "bypassed: store-only region (custom UI disabled)"
                LogHelper.info(
                    this,
                    "Region policy: custom self-declaration disabled when store age range is unavailable",
                )
                // failureCallback is notified first, and the flow then completes successfully with
                // UNKNOWN, which applyRestrictions may persist like any other result.
                failureCallback?.invoke(
                    Failure(Failure.FailureType.AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION),
                )
                onComplete(Result.success(unknownGoogleAssessment()))
                return
            }
            lastAgeFlowPath = "bypassed: force custom UI"
            LogHelper.info(this, "forceCustomUI=true — skipping Google adapter, using custom UI")
            showCustomDialog(activity, onComplete)
            return
        }

        // Same lazy creation as in the public methods, so whichever method runs first fixes the
        // context the adapter keeps.
        if (ageSignalsAdapter == null) {
            ageSignalsAdapter = GooglePlayAgeSignalsAdapter(activity.applicationContext, policy)
        }
        val adapter = ageSignalsAdapter
        adapter?.fakeConfig = fakeAssessmentConfig

        // Only an available adapter is asked; an unavailable or failing store then falls back by
        // region policy, either to UNKNOWN or to the custom dialog.
        if (adapter != null && adapter.isAvailable()) {
            lastAgeFlowPath = "requesting: Google Play Age Signals"
            adapter.requestAgeAssessment(activity) { result ->
                result.fold(
                    onSuccess = { assessment ->
                        lastAgeFlowPath = "success: Google Play Age Signals"
                        onComplete(Result.success(assessment))
                    },
                    onFailure = { error ->
                        if (shouldForbidSelfDeclaration) {
                            // On the failure path a store-only region completes with UNKNOWN
                            // instead of a prompt, and return@fold skips the custom dialog below.
                            lastAgeFlowPath = "failed: ${error.describeError()} -> store-only skip self declaration"
                            LogHelper.info(
                                this,
                                "Region policy: Google adapter failed (${error.message}), skipping self declaration",
                            )
                            failureCallback?.invoke(
                                Failure(Failure.FailureType.AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION),
                            )
                            onComplete(Result.success(unknownGoogleAssessment()))
                            return@fold
                        }
                        lastAgeFlowPath = "failed: ${error.describeError()} -> fallback custom UI"
                        LogHelper.info(
                            this,
                            "Google adapter failed (${error.message}), falling back to custom UI",
                        )
                        showCustomDialog(activity, onComplete)
                    },
                )
            }
            return
        }

        // An unavailable store gets the same region rule as a failed request: store-only regions
        // get UNKNOWN and no prompt.
        if (shouldForbidSelfDeclaration) {
            lastAgeFlowPath = "unavailable: Google Play Age Signals -> store-only skip self declaration"
            LogHelper.info(
                this,
                "Region policy: Google adapter unavailable, skipping self declaration",
            )
            failureCallback?.invoke(
                Failure(Failure.FailureType.AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION),
            )
            onComplete(Result.success(unknownGoogleAssessment()))
            return
        }

        // Every other region falls back to self-declaration through showCustomDialog.
        lastAgeFlowPath = "unavailable: Google Play Age Signals -> fallback custom UI"
        showCustomDialog(activity, onComplete)
    }

    /**
     * Normalizes arbitrary throwable into `Failure` taxonomy used by SDK callers.
     *
     * @receiver Throwable
     * @return Failure
     */
    private fun Throwable.toFailure(): Failure {
        // Only an AgeSignalsException code is mapped; any other Throwable, such as a dismissed
        // dialog or a missing FragmentActivity, becomes AGE_REQUEST_FAILED.
        val code = errorCodeOf()
        return if (code != null) {
            Failure.fromAgeSignalsError(code, message)
        } else {
            Failure(Failure.FailureType.AGE_REQUEST_FAILED)
        }
    }

    /**
     * Returns a diagnostic error description including raw and Bacon failure codes when available.
     *
     * @receiver Throwable
     * @return String
     */
    private fun Throwable.describeError(): String {
        // Builds diagnostic text only; a null code still goes to fromAgeSignalsError and is shown
        // as "unknown".
        val code = errorCodeOf()
        val failure = Failure.fromAgeSignalsError(code, message)
        val codeDisplay = code?.toString() ?: "unknown"
        return "Google Play Age Signals code=$codeDisplay " +
            "(failureCode=${failure.code}: ${failure.message})"
    }

    /**
     * @param code Age-signal reason code candidate.
     * @return whether [code] lies in the range -8..-1.
     */
    private fun isRecoverableErrorCode(code: Int?): Boolean = code != null && code in -8..-1


    /**
     * Extracts an optional provider reason code from the supported exception contract.
     *
     * @receiver Throwable
     * @return errorCode Optional Google AgeSignals reason code.
     */
    private fun Throwable.errorCodeOf(): Int? = (this as? AgeSignalsException)?.errorCode

    /**
     * Deliver a nullable assessment callback payload into success/failure semantics.
     *
     * Example:
     * ```kotlin
     * deliverAssessment(onComplete, assessment)
     * ```
     *
     * @param onComplete Terminal callback.
     * @param assessment nullable assessment candidate.
     */
    private fun deliverAssessment(
        onComplete: (Result<AgeAssessment>) -> Unit,
        assessment: AgeAssessment?,
    ) {
        // The dialog reports dismissal as a null assessment, which is turned into a failure here.
        if (assessment != null) {
            onComplete(Result.success(assessment))
        } else {
            onComplete(Result.failure(Exception("User dismissed dialog")))
        }
    }

    /**
     * Any active debug override forces a refresh even when the caller did not ask for one.
     */
    private fun needsRefresh(force: Boolean): Boolean = force || isDebugOverrideActive()

    /**
     * Reads the fields directly inside one lock, so both flags come from the same moment.
     */
    private fun isDebugOverrideActive(): Boolean = synchronized(lock) { featureRestrictionsOverride != null || forceAgeGating }

    private fun shouldForceFreshAssessment(): Boolean = isDebugOverrideActive()

    /**
     * Read through the locking getter each time it is called, which is why the fetch callback sees
     * the value current at response time.
     */
    private fun hasNoRestrictionsOverride(): Boolean = featureRestrictionsOverride == null

    /**
     * Requires two or three strictly rising gates, checked on adjacent pairs: [13, 16, 18] gives
     * (13, 16) and (16, 18) and passes, while [13, 13] fails.
     */
    private fun isValidGateList(gates: List<Int>): Boolean = gates.size in 2..3 && gates.zipWithNext().all { (a, b) -> a < b }

    /**
     * toList() gives the copy its own list, and the TTL, cache date and expiry flag are carried
     * over, so the copy passes or fails validity just like the source.
     */
    private fun copyRestrictions(source: FeatureRestrictionsData): FeatureRestrictionsData = FeatureRestrictionsData(
            restrictions = source.restrictions.toList(),
            region = source.region,
        ).also {
            it.ttlEpochDays = source.ttlEpochDays
            it.dateCachedEpochDays = source.dateCachedEpochDays
            it.disableExpiryValidation = source.disableExpiryValidation
        }

    /**
     * Only raises false to true; forceAgeGating never turns a backend "required" off.
     */
    private fun applyForcedAgeGating(isAgeGatingRequired: Boolean): Boolean {
        if (forceAgeGating && !isAgeGatingRequired) {
            LogHelper.info(this, "DEBUG force age gating active — overriding age_gating=false to true")
            return true
        }
        return isAgeGatingRequired
    }

    /**
     * Used when gating is not required; the BACKEND source marks that no age check took place.
     */
    private fun unknownAssessment() = AgeAssessment(
        status = AgeUserStatus.UNKNOWN,
        ageLower = null,
        ageUpper = null,
        source = AgeSource.BACKEND,
        parentalControls = AgeParentalControls(),
    )

    /**
     * Used when self-declaration is forbidden and the store gave no result, so the source stays
     * Play Age Signals.
     */
    private fun unknownGoogleAssessment() = AgeAssessment(
        status = AgeUserStatus.UNKNOWN,
        ageLower = null,
        ageUpper = null,
        source = AgeSource.GOOGLE_PLAY_AGE_SIGNALS,
        parentalControls = AgeParentalControls(),
    )

    /**
     * UNDER_13 lies below childAge. For example, with childAge 13 and adultAge 18, age 12 gives
     * UNDER_13 with ageUpper 12, 13 to 17 give SUPERVISED with ageUpper 17, and 18 or more give
     * VERIFIED.
     */
    private fun assessmentFromSelfDeclaration(age: Int): AgeAssessment = when {
        // Bounds come from the policy, not from the age: with childAge 13, a declared 5 gives
        // ageLower 5 and ageUpper 12; an age equal to childAge falls into the next branch.
        age < policy.childAge -> AgeAssessment(
            status = AgeUserStatus.UNDER_13,
            ageLower = age,
            ageUpper = policy.childAge - 1,
            source = AgeSource.INTERNAL_SELF_DECLARATION,
            parentalControls = AgeParentalControls(),
        )
        age < policy.adultAge -> AgeAssessment(
            status = AgeUserStatus.SUPERVISED,
            ageLower = age,
            ageUpper = policy.adultAge - 1,
            source = AgeSource.INTERNAL_SELF_DECLARATION,
            parentalControls = AgeParentalControls(),
        )
        else -> AgeAssessment(
            status = AgeUserStatus.VERIFIED,
            ageLower = age,
            ageUpper = null,
            source = AgeSource.INTERNAL_SELF_DECLARATION,
            parentalControls = AgeParentalControls(),
        )
    }

    /**
     * Rounds hours up to whole days, with at least 1: 24 gives 1, 25 gives 48 / 24 = 2, and 0
     * gives 23 / 24 = 0, which is raised to 1.
     */
    private fun computeTtlDays(): Long = maxOf(1L, (policy.cacheTTLHours + 23L) / 24L)

    /**
     * All merge rules live in the region policy; a null cached assessment is passed on when there
     * is no earlier cache.
     */
    private fun mergeAssessment(
        cached: AgeAssessment?,
        incoming: AgeAssessment,
        region: String,
    ): AgeAssessment = regionPolicy.resolveAssessment(cached, incoming, region)

    /**
     * Logging only: the US under-13 warning does not change the result or block delivery.
     */
    private fun logResult(result: AgeGatingData) {
        LogHelper.info(
            this,
            "Result summary: region=${result.featureRestrictions.region}, " +
                "status=${result.assessment.status}, " +
                "ageGatingRequired=${result.isAgeGatingRequired}",
        )
        if (regionPolicy.isUsPrecedence(result.featureRestrictions.region)) {
            if (result.assessment.status == AgeUserStatus.UNDER_13) {
                LogHelper.warn(
                    this,
                    "US under-13 detected. Game-level enforcement is required by integration policy.",
                )
            }
        }
    }
}
