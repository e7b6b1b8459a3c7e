/*
 * Builds and sends a Datadog metric for a Google Play age-signal assessment, at most once for each
 * cached assessment date. initialize supplies the API config and the store that holds the last
 * emitted date. bindActivity keeps the current activity weakly, so probeStoreSignals can later ask
 * AgeGateManager for a store assessment. Direct calls and probe results both go through
 * emitMetric. It filters by source, by stored date and by config, then builds
 * AgeGatingDatadogMetricData and passes it to a new DatadogEmitter.
 */
package com.velsavio.baconandroidsdk.internal.datadog

import android.app.Activity
import android.os.Build
import com.velsavio.baconandroidsdk.internal.age.AgeGateManager
import com.velsavio.baconandroidsdk.internal.data.dao.AgeRangeTimestampStore
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.age.AgeAssessment
import com.velsavio.baconandroidsdk.model.age.AgeGatingData
import com.velsavio.baconandroidsdk.model.age.AgeSource
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import java.lang.ref.WeakReference

/**
 * Emits a datadog metric with the responses from Age Gating assessments
 */

internal class AgeMetricReporter {

    /**
     * These are lowercase substrings that resolveEnvironment looks for in the endpoint, plus the
     * reason tag that is attached only when the status is UNKNOWN.
     */
    object MetricConstants {
        const val STAGING_TOKEN = "stg"
        const val STAGE_TOKEN = "stage"
        const val DEV_TOKEN = "dev"
        const val UNKNOWN_STORE_STATUS_TAG = "unknown_store_status"
    }

    /**
     * Set by initialize, or by bindActivity if initialize has not run yet; emitMetric skips
     * sending while it is still null.
     */
    private var apiConfig: ApiConfig? = null

    /**
     * Held weakly so the reporter does not keep a finished activity alive; probeStoreSignals gives
     * up once the activity has been collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Null until initialize runs; while it is null, shouldEmitMetric treats every assessment as
     * new and records nothing.
     */
    private var metricDao: AgeRangeTimestampStore? = null

    /**
     * Turns any version string into exactly three numeric segments. Leading non-digits are
     * dropped, each dot-separated segment keeps only its leading digits, and missing or empty
     * segments become 0. For example "v1.2-beta" becomes "1.2-beta", splits into "1" and "2-beta",
     * and yields "1.2.0". Null falls back to DatadogConstants.DEFAULT_VERSION before the same
     * steps.
     */
    private fun normalizeVersion(version: String?): String {
        return (version ?: DatadogConstants.DEFAULT_VERSION)
            .dropWhile { !it.isDigit() }
            .split('.')
            .let { segments ->
                (0..2).map { segmentIndex ->
                    segments.getOrNull(segmentIndex)
                        .orEmpty()
                        .takeWhile { it.isDigit() }
                        .ifBlank { "0" }
                }
            }
            .joinToString(".")
    }

    /**
     * Always overwrites both the config and the store, so a config that bindActivity set earlier
     * is replaced.
     */
    fun initialize(apiConfig: ApiConfig, dao: AgeRangeTimestampStore) {
        this.apiConfig = apiConfig
        this.metricDao = dao
    }

    /**
     * Only fills the config when it is still null, so a config from initialize keeps precedence;
     * the activity reference is replaced on every call.
     */
    fun bindActivity(activity: Activity, setupApiConfig: ApiConfig) {
        activityRef = WeakReference(activity)
        if (apiConfig == null) {
            apiConfig = setupApiConfig
        }
    }

    /**
     * Sends a metric to the datadog API with all the relevant data found on
     * assessments, dynamic (e.g. app version) values and static (e.g. deployment environment)
     * ones.
     * Checks before sending the metric so that it is not cached yet, if the metric
     * timestamp is found, it doesn't retry
     *
     * @param activity The activity used to read the package name and app version
     * @param data The response from the assessment call
     */
    fun emitMetric(activity: Activity, data: AgeGatingData) {
        if (data.assessment.source != AgeSource.GOOGLE_PLAY_AGE_SIGNALS) {
            LogHelper.info(
                this,
                "Skipping metric because assessment source is not Google Play Age Signals: ${data.assessment.source}",
            )
            return
        }

        // shouldEmitMetric saves the assessment date at this point, so if the config checks below
        // skip the send, that date still counts as emitted.
        if (!shouldEmitMetric(data)) {
            LogHelper.info(
                this,
                "Skipping metric because an equal-or-newer assessment timestamp was already emitted",
            )
            return
        }

        val apiConfig = apiConfig
        if (apiConfig == null) {
            LogHelper.error(this, "Skipping metric because age-gating API config is missing")
            return
        }

        if (apiConfig.endpointUrl.isBlank()) {
            LogHelper.error(this, "Skipping metric because age-gating API endpoint is empty")
            return
        }

        // reason stays null unless the status is UNKNOWN, and isUnder13 is true only for UNDER_13.
        val metricData = AgeGatingDatadogMetricData(
            appId = activity.applicationContext.packageName,
            appVersion = normalizeVersion(getAppVersion(activity)),
            sdkVersion = normalizeVersion("6.2.5"),
            environment = resolveEnvironment(apiConfig.endpointUrl),
            platform = DatadogConstants.PLATFORM_ANDROID,
            region = data.featureRestrictions.region,
            ageSource = sourceTag(data.assessment.source),
            ageStatus = statusTag(data.assessment.status),
            isUnder13 = data.assessment.status == AgeUserStatus.UNDER_13,
            reason = MetricConstants.UNKNOWN_STORE_STATUS_TAG.takeIf {
                data.assessment.status == AgeUserStatus.UNKNOWN
            },
            androidOsVersion = Build.VERSION.RELEASE ?: "unknown",
            androidApiLevel = Build.VERSION.SDK_INT.toString(),
            gradleVersion = "8.14.3",
            agpVersion = "8.13.2",
        )

        DatadogEmitter().emit(metricData)
    }

    /**
     * Runs a store-only assessment purely to feed the metric, and only when age gating is
     * disabled.
     */
    fun probeStoreSignals(ageManager: AgeGateManager, ageGatingEnabled: Boolean) {
        if (ageGatingEnabled) {
            LogHelper.info(
                this,
                "Skipping passive store-signal probe because age gating is enabled",
            )
            return
        }

        val activity = activityRef?.get()

        if (activity == null) {
            LogHelper.error(
                this,
                "Skipping passive store-signal probe because activity is unavailable",
            )
            return
        }

        // The completion keeps a strong reference to the activity until the store answers.
        ageManager.requestStoreAgeAssessment(
            activity = activity,
            completion = { result -> onProbeResult(activity, result) },
        )
    }

    private fun onProbeResult(
        activity: Activity,
        result: Result<AgeAssessment>,
    ) {
        // The probe's AgeGatingData carries only the assessment, so emitMetric applies its usual
        // source and date checks to it; failures are only logged.
        result.onSuccess { assessment ->
            emitMetric(activity, AgeGatingData(assessment = assessment))
            }.onFailure { error ->
                LogHelper.error(
                    this,
                    "Passive store-signal probe failed: ${error.localizedMessage}",
                )
            }
    }

    /**
     * Compares the cached epoch day with the last emitted value, using -1 when nothing is stored,
     * and saves the new day when it passes. For example, a stored 19500 rejects an assessment
     * dated 19500 but accepts and stores 19501.
     */
    private fun shouldEmitMetric(data: AgeGatingData): Boolean {
        val assessmentDate = data.featureRestrictions.dateCachedEpochDays
        val lastEmit = metricDao?.load() ?: -1L
        if (lastEmit >= assessmentDate) {
            return false
        }
        metricDao?.save(assessmentDate)
        return true
    }

    /**
     * Forgets the last emitted date, so the next qualifying assessment is sent again.
     */
    fun clearMetricCache() {
        metricDao?.clear()
    }

    /**
     * Reads the versionName of the app's own package; a null versionName falls back to
     * DatadogConstants.DEFAULT_VERSION.
     */
    private fun getAppVersion(activity: Activity): String {
        return activity.packageManager
            .getPackageInfo(activity.packageName, 0)
            .versionName
            ?: DatadogConstants.DEFAULT_VERSION
    }

    /**
     * Matching is a case-insensitive substring search anywhere in the endpoint, so an endpoint
     * containing "DEV" or "stg" reports staging and every other endpoint reports production.
     */
    private fun resolveEnvironment(endpoint: String): String {
        val normalizedEndpoint = endpoint.lowercase()
        return if (
            normalizedEndpoint.contains(MetricConstants.STAGING_TOKEN) ||
            normalizedEndpoint.contains(MetricConstants.STAGE_TOKEN) ||
            normalizedEndpoint.contains(MetricConstants.DEV_TOKEN)
        ) {
            DatadogConstants.ENV_STAGING
        } else {
            DatadogConstants.ENV_PRODUCTION
        }
    }

    /**
     * These mappers use exhaustive when expressions, so a new AgeSource or AgeUserStatus constant
     * stops compilation until its tag is added.
     */
    private fun sourceTag(source: AgeSource): String {
        return when (source) {
            AgeSource.APPLE_DECLARED_AGE_RANGE -> AgeSourceTag.APPLE_DECLARED_AGE_RANGE.value
            AgeSource.GOOGLE_PLAY_AGE_SIGNALS -> AgeSourceTag.GOOGLE_PLAY_AGE_SIGNALS.value
            AgeSource.INTERNAL_SELF_DECLARATION -> AgeSourceTag.INTERNAL_SELF_DECLARATION.value
            AgeSource.BACKEND -> AgeSourceTag.BACKEND.value
        }
    }

    private fun statusTag(status: AgeUserStatus): String {
        return when (status) {
            AgeUserStatus.VERIFIED -> AgeStatus.VERIFIED.value
            AgeUserStatus.SUPERVISED -> AgeStatus.SUPERVISED.value
            AgeUserStatus.UNDER_13 -> AgeStatus.UNDER_13.value
            AgeUserStatus.UNKNOWN -> AgeStatus.UNKNOWN.value
        }
    }
}
