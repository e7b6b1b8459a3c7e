/*
 * Turns the Google Play Age Signals manager into a callback-based AgeAssessment, or builds one
 * from a fake config when one is set. A live request first asks for access, and only a SHARED
 * status leads on to checkAgeSignals, whose result goes through buildAgeAssessment. Each of these
 * two remote steps has its own retry count and backs off exponentially on a shared IO coroutine
 * scope. The fake path builds a real AgeSignalsResult so that it goes through the same mapping as
 * live data. Integer codes and SDK enums are converted in both directions, and dates travel as
 * yyyy-MM-dd strings in UTC.
 */
package com.velsavio.baconandroidsdk.internal.age

import android.app.Activity
import android.content.Context
import com.google.android.play.agesignals.AgeSignalsAccessRequest
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeAssessment
import com.velsavio.baconandroidsdk.model.age.AgeAssessmentAccessStatus
import com.velsavio.baconandroidsdk.model.age.AgeParentalControls
import com.velsavio.baconandroidsdk.model.age.AgePolicy
import com.velsavio.baconandroidsdk.model.age.AgeRangeSource
import com.velsavio.baconandroidsdk.model.age.AgeSignificantChangeStatus
import com.velsavio.baconandroidsdk.model.age.AgeSource
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus
import com.velsavio.baconandroidsdk.model.age.FakeAgeAssessmentConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The policy supplies the childAge and adultAge thresholds that toUserStatus uses to turn a lower
 * age bound into a user status.
 */
internal class GooglePlayAgeSignalsAdapter(
    context: Context,
    private val policy: AgePolicy = AgePolicy.DEFAULT,
) {
    /**
     * When this is non-null, requests are answered from it without touching the manager, and
     * isAvailable returns true even if the manager could not be created.
     */
    var fakeConfig: FakeAgeAssessmentConfig? = null

    private companion object {
        const val MAX_RETRIES = 3
        const val RETRY_BASE_DELAY_MS = 300L
        /**
         * Lives in the companion, so every instance shares it; it is used only to wait out backoff
         * delays before a call is issued again.
         */
        val scope = CoroutineScope(Dispatchers.IO)
    }

    // Null when the Age Signals manager can't be created
    private val ageSignalsManager: AgeSignalsManager? = try {
        // The exception is caught so construction never throws; a null manager makes requests fail
        // with AGE_STORE_UNAVAILABLE unless a fake config is set.
        AgeSignalsManagerFactory.create(context)
    } catch (e: Exception) {
        null
    }

    fun isAvailable(): Boolean = fakeConfig != null || ageSignalsManager != null

    fun requestAgeAssessment(
        activity: Activity,
        completion: (Result<AgeAssessment>) -> Unit,
    ) {
        // Read once into a local, so a change to fakeConfig during the call cannot switch paths
        // halfway through.
        val config = fakeConfig
        if (config != null) {
            respondWithFakeConfig(config, completion)
            return
        }

        // The failure is a plain Exception rather than an AgeSignalsException, so it carries no
        // error code.
        val manager = ageSignalsManager ?: run {
            completion(
                Result.failure(
                    Exception(Failure.FailureType.AGE_STORE_UNAVAILABLE.message),
                ),
            )
            return
        }

        // Only the access request carries the activity; the later check request is built empty.
        val request = AgeSignalsAccessRequest
            .builder()
            .setActivity(activity)
            .build()

        requestAccessWithRetry(
            manager = manager,
            request = request,
            attempt = 0,
            completion = completion,
        )
    }

    private fun respondWithFakeConfig(
        config: FakeAgeAssessmentConfig,
        completion: (Result<AgeAssessment>) -> Unit,
    ) {
        LogHelper.info(this, "GooglePlayAgeSignalsAdapter using fake config: $config")

        // This fails at once with code -3 even though -3 is in the retryable range, because the
        // fake path has no retry loop.
        if (config.simulateNetworkError) {
            completion(Result.failure(AgeSignalsException(-3)))
            return
        }

        // This matches the live path: any status other than SHARED gives an assessment with no
        // ages that keeps the status.
        if (config.accessStatus != AgeAssessmentAccessStatus.SHARED) {
            completion(Result.success(buildUnknownAssessment(config.accessStatus)))
            return
        }

        // Example: with userStatus SUPERVISED and ageLower null, the lower bound becomes 15; an
        // explicit ageLower always wins, and the upper bound comes only from the config.
        val mappedLower = toAgeLowerBound(config.userStatus)
        val effectiveLower = config.ageLower ?: mappedLower
        val effectiveUpper = config.ageUpper

        // The final status is recomputed from effectiveLower by toUserStatus, so an explicit
        // ageLower can produce a status different from config.userStatus.
        val result = AgeSignalsResult
            .builder()
            .apply {
                if (effectiveLower != null) {
                    setAgeLower(effectiveLower)
                }
                if (effectiveUpper != null) {
                    setAgeUpper(effectiveUpper)
                }
                // The code mappers return null for UNKNOWN, and then the setter is skipped,
                // leaving the builder's default in place.
                toAgeRangeCode(resolveAgeRangeSource(config))?.let {
                    setAgeRangeSource(it)
                }
                toSignificantChangeCode(config.significantChangeStatus)?.let {
                    setSignificantChangeStatus(it)
                }
                config.installId?.let {
                    setInstallId(it)
                }
                // A date string that cannot be parsed is dropped silently instead of failing the
                // request.
                config.significantChangeApprovalDate
                    ?.let { parseDate(it) }
                    ?.let { setSignificantChangeApprovalDate(it) }
            }
            .build()

        completion(
            Result.success(
                buildAgeAssessment(
                    result = result,
                    accessStatus = AgeAssessmentAccessStatus.SHARED,
                ),
            ),
        )
    }

    private fun requestAccessWithRetry(
        manager: AgeSignalsManager,
        request: AgeSignalsAccessRequest,
        attempt: Int,
        completion: (Result<AgeAssessment>) -> Unit,
    ) {
        manager
            .requestAgeSignalsAccess(request)
            .addOnSuccessListener { result ->
                val accessStatus = toAccessStatus(result.ageSignalsStatus())
                // The check starts at attempt 0, so it gets a full retry budget of its own,
                // separate from the access retries.
                if (accessStatus == AgeAssessmentAccessStatus.SHARED) {
                    checkAgeSignals(
                        manager = manager,
                        request = AgeSignalsRequest.builder().build(),
                        accessStatus = accessStatus,
                        attempt = 0,
                        completion = completion,
                    )
                } else {
                    completion(Result.success(buildUnknownAssessment(accessStatus)))
                }
            }
            .addOnFailureListener { exception ->
                val errorCode = toErrorCode(exception)
                // Worked numbers: failures at attempts 0, 1 and 2 wait 300, 600 and 1200 ms before
                // retrying, and a failure at attempt 3 completes with the error, so there are at
                // most four calls.
                val canRetry = attempt < MAX_RETRIES && isRetryableErrorCode(errorCode)
                if (canRetry) {
                    val nextAttempt = attempt + 1
                    val delayMs = (RETRY_BASE_DELAY_MS * 2.0.pow(attempt.toDouble())).toLong()
                    LogHelper.info(
                        this,
                        "GooglePlayAgeSignalsAdapter retryable access failure code=$errorCode, retry=$nextAttempt/$MAX_RETRIES in ${delayMs}ms",
                    )
                    // The retry calls this method again from the coroutine, so each chain of
                    // attempts ends in a single completion call, on success or on the final
                    // failure.
                    scope.launch {
                        delay(delayMs)
                        requestAccessWithRetry(
                            manager = manager,
                            request = request,
                            attempt = nextAttempt,
                            completion = completion,
                        )
                    }
                    // This return skips the failure completion below, so the caller is not
                    // notified while a retry is pending.
                    return@addOnFailureListener
                }
                LogHelper.info(
                    this,
                    "GooglePlayAgeSignalsAdapter requestAgeSignalsAccess failed: code=$errorCode, message=${exception.message}",
                )
                completion(Result.failure(exception))
            }
    }

    /**
     * Follows the same retry scheme as requestAccessWithRetry and passes accessStatus through
     * unchanged into the final assessment.
     */
    private fun checkAgeSignals(
        manager: AgeSignalsManager,
        request: AgeSignalsRequest,
        accessStatus: AgeAssessmentAccessStatus,
        attempt: Int,
        completion: (Result<AgeAssessment>) -> Unit,
    ) {

        manager
            .checkAgeSignals(request)
            .addOnSuccessListener { result ->
                completion(
                    Result.success(
                        buildAgeAssessment(
                            result = result,
                            accessStatus = accessStatus,
                        ),
                    ),
                )
            }
            .addOnFailureListener { exception ->
                val errorCode = toErrorCode(exception)
                val canRetry = attempt < MAX_RETRIES && isRetryableErrorCode(errorCode)
                if (canRetry) {
                    val nextAttempt = attempt + 1
                    val delayMs = (RETRY_BASE_DELAY_MS * 2.0.pow(attempt.toDouble())).toLong()
                    LogHelper.info(
                        this,
                        "GooglePlayAgeSignalsAdapter retryable check failure code=$errorCode, retry=$nextAttempt/$MAX_RETRIES in ${delayMs}ms",
                    )
                    scope.launch {
                        delay(delayMs)
                        checkAgeSignals(
                            manager = manager,
                            request = request,
                            accessStatus = accessStatus,
                            attempt = nextAttempt,
                            completion = completion,
                        )
                    }
                    return@addOnFailureListener
                }

                LogHelper.info(
                    this,
                    "GooglePlayAgeSignalsAdapter checkAgeSignals failed: code=$errorCode, message=${exception.message}",
                )
                completion(Result.failure(exception))
            }
    }

    /**
     * Only codes from -8 to -1 inclusive are retried; a null code, meaning the exception was not
     * an AgeSignalsException, is never retried.
     */
    fun isRetryableErrorCode(code: Int?): Boolean {
        val currentCode = code ?: return false
        return currentCode in -8..-1
    }

    /**
     * The status comes only from the lower bound, and parental controls come only from the
     * significant change status.
     */
    private fun buildAgeAssessment(
        result: AgeSignalsResult,
        accessStatus: AgeAssessmentAccessStatus,
    ): AgeAssessment {
        val ageLower = result.ageLower()
        val ageUpper = result.ageUpper()
        val significantChangeStatus = toSignificantChangeStatus(result.significantChangeStatus())

        return AgeAssessment(
            status = toUserStatus(ageLower),
            ageLower = ageLower,
            ageUpper = ageUpper,
            source = AgeSource.GOOGLE_PLAY_AGE_SIGNALS,
            parentalControls = toParentalControls(
                significantChangeStatus = significantChangeStatus,
            ),
            accessStatus = accessStatus,
            ageRangeSource = toAgeRangeSource(result.ageRangeSource()),
            significantChangeStatus = significantChangeStatus,
            significantChangeApprovalDate = formatDate(result.significantChangeApprovalDate()),
            installId = result.installId(),
        )
    }

    /**
     * At the boundaries, ageLower equal to childAge gives SUPERVISED and ageLower equal to
     * adultAge gives VERIFIED, because childAge is compared strictly and adultAge inclusively.
     */
    fun toUserStatus(ageLower: Int?): AgeUserStatus {
        if (ageLower == null) {
            return AgeUserStatus.UNKNOWN
        }

        return when {
            ageLower < policy.childAge -> AgeUserStatus.UNDER_13
            ageLower >= policy.adultAge -> AgeUserStatus.VERIFIED
            else -> AgeUserStatus.SUPERVISED
        }
    }

    // Representative lower age bound for each fake user status
    private fun toAgeLowerBound(status: AgeUserStatus): Int? = when (status) {
        // These bounds feed toUserStatus, so the status a fake user ends up with depends on the
        // policy thresholds.
        AgeUserStatus.VERIFIED -> 18
        AgeUserStatus.SUPERVISED -> 15
        AgeUserStatus.UNDER_13 -> 8
        AgeUserStatus.UNKNOWN -> null
    }

    /**
     * An explicit source in the config wins; otherwise one is derived from userStatus, which gives
     * GUARDIAN_MANAGED for both SUPERVISED and UNDER_13.
     */
    private fun resolveAgeRangeSource(config: FakeAgeAssessmentConfig): AgeRangeSource {
        if (config.ageRangeSource != AgeRangeSource.UNKNOWN) {
            return config.ageRangeSource
        }
        return when (config.userStatus) {
            AgeUserStatus.VERIFIED -> AgeRangeSource.STRONGLY_VERIFIED
            AgeUserStatus.SUPERVISED -> AgeRangeSource.GUARDIAN_MANAGED
            AgeUserStatus.UNDER_13 -> AgeRangeSource.GUARDIAN_MANAGED
            AgeUserStatus.UNKNOWN -> AgeRangeSource.UNKNOWN
        }
    }

    private fun toParentalControls(
        significantChangeStatus: AgeSignificantChangeStatus,
    ): AgeParentalControls {
        // PENDING or DECLINED means approval is required; APPROVED and UNKNOWN both give false,
        // and communicationLimits is always false here.
        val hasSignificantChangeRequest = significantChangeStatus == AgeSignificantChangeStatus.PENDING ||
            significantChangeStatus == AgeSignificantChangeStatus.DECLINED

        return AgeParentalControls(
            communicationLimits = false,
            significantAppChangeApprovalRequired = hasSignificantChangeRequest,
        )
    }

    /**
     * Fields not passed here, such as the range source and install id, fall back to the defaults
     * declared by AgeAssessment.
     */
    private fun buildUnknownAssessment(accessStatus: AgeAssessmentAccessStatus): AgeAssessment {
        return AgeAssessment(
            status = AgeUserStatus.UNKNOWN,
            ageLower = null,
            ageUpper = null,
            source = AgeSource.GOOGLE_PLAY_AGE_SIGNALS,
            parentalControls = AgeParentalControls(),
            accessStatus = accessStatus,
        )
    }

    // Age range source codes used by the Age Signals API
    private fun toAgeRangeCode(source: AgeRangeSource): Int? = when (source) {
        // These codes have to mirror toAgeRangeSource so that a fake value survives the trip
        // through AgeSignalsResult and back.
        AgeRangeSource.SELF_DECLARED -> 1
        AgeRangeSource.GUARDIAN_MANAGED -> 2
        AgeRangeSource.ASSESSED -> 3
        AgeRangeSource.STRONGLY_VERIFIED -> 4
        AgeRangeSource.UNKNOWN -> null
    }

    /**
     * Any parse failure, including a malformed string, gives null.
     */
    private fun parseDate(value: String): Date? {
        return try {
            createDateFormat().parse(value)
        } catch (e: Exception) {
            null
        }
    }

    private fun formatDate(value: Date?): String? {
        return value?.let { createDateFormat().format(it) }
    }

    /**
     * A new formatter is created on each call because SimpleDateFormat is not thread-safe, and
     * fixing UTC keeps a date string from shifting with the device time zone when it is parsed and
     * formatted back.
     */
    private fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * A safe cast, so any other exception type yields null and is treated as not retryable.
     */
    private fun toErrorCode(exception: Exception): Int? {
        return (exception as? AgeSignalsException)?.errorCode
    }

    // Access status codes used by the Age Signals API
    private fun toAccessStatus(status: Int?): AgeAssessmentAccessStatus = when (status) {
        // Any other value, including null, maps to UNKNOWN, which the caller turns into an
        // assessment with no ages.
        1 -> AgeAssessmentAccessStatus.SHARED
        2 -> AgeAssessmentAccessStatus.NOT_SHARED
        3 -> AgeAssessmentAccessStatus.VERIFICATION_REQUIRED
        else -> AgeAssessmentAccessStatus.UNKNOWN
    }

    private fun toAgeRangeSource(source: Int?): AgeRangeSource {
        return when (source) {
            1 -> AgeRangeSource.SELF_DECLARED
            2 -> AgeRangeSource.GUARDIAN_MANAGED
            3 -> AgeRangeSource.ASSESSED
            4 -> AgeRangeSource.STRONGLY_VERIFIED
            else -> AgeRangeSource.UNKNOWN
        }
    }

    // Significant change status codes used by the Age Signals API
    private fun toSignificantChangeStatus(status: Int?): AgeSignificantChangeStatus {
        // This is the inverse of toSignificantChangeCode; the two have to stay in step for fake
        // configs to round-trip.
        return when (status) {
            1 -> AgeSignificantChangeStatus.APPROVED
            2 -> AgeSignificantChangeStatus.PENDING
            3 -> AgeSignificantChangeStatus.DECLINED
            else -> AgeSignificantChangeStatus.UNKNOWN
        }
    }

    /**
     * UNKNOWN has no code, so the fake builder leaves the status unset, and reading it back gives
     * UNKNOWN again.
     */
    private fun toSignificantChangeCode(status: AgeSignificantChangeStatus): Int? {
        return when (status) {
            AgeSignificantChangeStatus.APPROVED -> 1
            AgeSignificantChangeStatus.PENDING -> 2
            AgeSignificantChangeStatus.DECLINED -> 3
            AgeSignificantChangeStatus.UNKNOWN -> null
        }
    }
}
