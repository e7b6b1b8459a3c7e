/*
 * Defines callbacks for user deletion operations, one group per operation. Fetching the forget
 * status distinguishes scheduled, which comes with a status, from not scheduled and from failure.
 */
package com.velsavio.baconandroidsdk.api

import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.forget.ForgetUserResult
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus

interface UserDeletionListener {
    fun onForgetUserResultSuccess(result: ForgetUserResult)

    fun onForgetUserResultFailure(failure: Failure)

    fun onFetchForgetStatusScheduled(status: ForgetUserStatus)

    fun onFetchForgetStatusNotScheduled()

    fun onFetchForgetStatusFailure(failure: Failure)

    /**
     * The status is nullable only here; the Externally variant always receives one.
     */
    fun onShowAccountDeletionFormIfRequiredSuccess(status: ForgetUserStatus?)

    fun onShowAccountDeletionFormIfRequiredFailure(failure: Failure)

    fun onShowAccountDeletionFormIfRequiredExternally(status: ForgetUserStatus)

    fun onCancelForgetUserResultSuccess()

    fun onCancelForgetUserResultFailure(failure: Failure)
}
