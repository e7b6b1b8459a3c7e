/*
 * Keeps a server-side under-age deletion in step with age-gating results. scheduleAutoDeletion
 * requests one for restricted users, and cancelAutoDeletion withdraws it once the user meets the
 * age requirement. Both do nothing when enabled is false, and both first ask UserDeletionManager
 * for the current deletion status. Each calls ApiCallCoordinator.startApi with the matching
 * ApiType just before its request. Outcomes of real requests reach the UserDeletionListener, while
 * skips and status-check failures are only logged.
 */
package com.velsavio.baconandroidsdk.internal.forget

import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.internal.api.ApiCallCoordinator
import com.velsavio.baconandroidsdk.internal.api.ApiType
import com.velsavio.baconandroidsdk.internal.api.UserDeletionManager
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.model.age.AgeGatingData
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType

/**
 * Schedules an automatic underage deletion when enabled and age restrictions are detected.
 *
 * @see AgeRestrictionChecker.hasRestriction
 */

internal object UnderAgeDeletionManager {

    fun cancelAutoDeletion(enabled: Boolean,
                           data: AgeGatingData,
                           deletionManager: UserDeletionManager,
                           listener: UserDeletionListener) {
        if(!enabled) return
        if(AgeRestrictionChecker.meetsAgeRequirement(data)) {
            // Only a pending deletion of type UnderAge is canceled; user-requested or manual
            // deletions are left alone. When nothing is scheduled or the status lookup fails, the
            // call ends without telling the listener.
            deletionManager.getDeletionStatus(
                onScheduled = { status ->
                    if (status.deletionType == DeletionRequestType.UnderAge) {
                        ApiCallCoordinator.startApi(ApiType.CANCEL_FORGET_USER)
                        deletionManager.clearCachedDeletion(
                            onSuccess = {
                                LogHelper.info(this, "Auto underage deletion canceled after " +
                                    "age gating identified the user above the deletion threshold.")
                                listener.onCancelForgetUserResultSuccess()
                            },
                            onFailure = { failure ->
                                LogHelper.error(this, "Auto underage deletion cancel failed: " +
                                    "${failure.code} ${failure.message}")
                                listener.onCancelForgetUserResultFailure(failure)
                            })
                    } else {
                        LogHelper.info(
                            this,
                            "Skipping auto underage deletion cancel because pending deletion" +
                                    " is not underage."
                        )
                    }

                },
                onNotScheduled = {
                    LogHelper.info(
                        this,
                        "Skipping auto underage deletion cancel because no deletion is scheduled."
                    )
                },
                onFailure = { failure ->
                    LogHelper.error(
                        this,
                        "Auto underage deletion status check failed: ${failure.code} " +
                                failure.message,
                    )
                },
            )
        }
    }

    /**
     * Needs both a restriction and a resolvable age range; a null range from resolveRestriction
     * ends the call silently.
     */
    fun scheduleAutoDeletion(enabled: Boolean,
                             data: AgeGatingData,
                             deletionManager: UserDeletionManager,
                             listener: UserDeletionListener) {
        if (!enabled) return
        if (!AgeRestrictionChecker.hasRestriction(data)) return
        val ageRange = AgeRestrictionChecker.resolveRestriction(data) ?: return
        // A pending UnderAge deletion is left as is. Any other pending type, no pending deletion,
        // or a failed status lookup all lead to a new UnderAge request, so a failed status check
        // does not block the deletion.
        deletionManager.getDeletionStatus(
            onScheduled = { status ->
                if (status.deletionType == DeletionRequestType.UnderAge) {
                    LogHelper.info(
                        this,
                        "Skipping auto underage deletion request because " +
                                "underage deletion is already scheduled.",
                    )
                    // Leaves only this lambda, so the request below is not sent.
                    return@getDeletionStatus
                }
                requestUnderAgeDeletion(ageRange, deletionManager, listener)
            },
            onNotScheduled = {
                requestUnderAgeDeletion(ageRange, deletionManager, listener)
            },
            onFailure = { failure ->
                LogHelper.error(
                    this,
                    "Auto underage deletion status check failed: ${failure.code} " +
                            failure.message,
                )
                requestUnderAgeDeletion(ageRange, deletionManager, listener)
            },
        )
    }

    /**
     * Shared by every branch of scheduleAutoDeletion. It marks the FORGET_USER call with
     * ApiCallCoordinator, sends the request with the resolved range, and forwards success or
     * failure to the listener.
     */
    private fun requestUnderAgeDeletion(
        ageRange: UserDeleteAgeRange,
        deletionManager: UserDeletionManager,
        listener: UserDeletionListener,
    ) {
        ApiCallCoordinator.startApi(ApiType.FORGET_USER)
        deletionManager.requestDeletion(
            deletionRequestType = DeletionRequestType.UnderAge,
            deletionAgeRange = ageRange,
            onSuccess = { result ->
                LogHelper.info(this, "Auto underage deletion result: $result")
                listener.onForgetUserResultSuccess(result)
            },
            onFailure = { failure ->
                LogHelper.error(
                    this,
                    "Auto underage deletion failed: ${failure.code} ${failure.message}",
                )
                listener.onForgetUserResultFailure(failure)
            },
        )
    }

}
