/*
 * Wraps a possibly null UserDeletionListener so that each deletion callback first goes through
 * ApiCallCoordinator.finishApiWithCallback. Each call is tagged with the ApiType of the call it
 * ends and whether that call succeeded, and the forwarding to the wrapped listener is passed as
 * the block. Each ApiType used here has both a success path and a failure path: form display,
 * forget user, fetch forget status and cancel forget user. The coordinator is still called when no
 * listener was given, and the safe calls then make the block do nothing. The one exception is the
 * externally triggered form callback, which skips the coordinator and is only handed to
 * ThreadRunner.scheduleMainJob.
 */
package com.velsavio.baconandroidsdk.internal.api.deletion

import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.internal.api.ApiCallCoordinator
import com.velsavio.baconandroidsdk.internal.api.ApiType
import com.velsavio.baconandroidsdk.internal.thread.ThreadRunner
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.forget.ForgetUserResult
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus

internal class UserDeletionListenerForwarder(private val wrappedListener: UserDeletionListener?) :
    UserDeletionListener {
    /**
     * The status may be null here, unlike in the other status callbacks, and it is passed on
     * unchanged.
     */
    override fun onShowAccountDeletionFormIfRequiredSuccess(status: ForgetUserStatus?) =
        ApiCallCoordinator.finishApiWithCallback(
            apiType = ApiType.SHOW_ACCOUNT_DELETION_FORM_IF_REQUIRED, success = true,
        ) {
            wrappedListener?.onShowAccountDeletionFormIfRequiredSuccess(status)
        }

    override fun onShowAccountDeletionFormIfRequiredFailure(failure: Failure) =
        ApiCallCoordinator.finishApiWithCallback(
            apiType = ApiType.SHOW_ACCOUNT_DELETION_FORM_IF_REQUIRED, success = false,
        ) {
            wrappedListener?.onShowAccountDeletionFormIfRequiredFailure(failure)
        }

    /**
     * This callback passes no ApiType or success flag to ApiCallCoordinator, so it does not end
     * the form-display call that the other two form callbacks finish.
     */
    override fun onShowAccountDeletionFormIfRequiredExternally(status: ForgetUserStatus) =
        ThreadRunner.scheduleMainJob {
            wrappedListener?.onShowAccountDeletionFormIfRequiredExternally(status)
        }

    override fun onForgetUserResultSuccess(result: ForgetUserResult) =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.FORGET_USER, success = true) {
            wrappedListener?.onForgetUserResultSuccess(result)
        }

    override fun onForgetUserResultFailure(failure: Failure) =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.FORGET_USER, success = false) {
            wrappedListener?.onForgetUserResultFailure(failure)
        }

    override fun onFetchForgetStatusFailure(failure: Failure) =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.FETCH_FORGET_STATUS, success = false) {
            wrappedListener?.onFetchForgetStatusFailure(failure)
        }

    /**
     * The not-scheduled and scheduled outcomes both end FETCH_FORGET_STATUS with success = true,
     * and only onFetchForgetStatusFailure reports false.
     */
    override fun onFetchForgetStatusNotScheduled() =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.FETCH_FORGET_STATUS, success = true) {
            wrappedListener?.onFetchForgetStatusNotScheduled()
        }

    override fun onFetchForgetStatusScheduled(status: ForgetUserStatus) =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.FETCH_FORGET_STATUS, success = true) {
            wrappedListener?.onFetchForgetStatusScheduled(status)
        }

    override fun onCancelForgetUserResultSuccess() =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.CANCEL_FORGET_USER, success = true) {
            wrappedListener?.onCancelForgetUserResultSuccess()
        }

    override fun onCancelForgetUserResultFailure(failure: Failure) =
        ApiCallCoordinator.finishApiWithCallback(apiType = ApiType.CANCEL_FORGET_USER, success = false) {
            wrappedListener?.onCancelForgetUserResultFailure(failure)
        }
}
