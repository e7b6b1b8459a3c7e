/*
 * Shows a one-button alert telling the user that their account is deleted or scheduled for
 * deletion. show hands dialog construction to ThreadRunner.scheduleActivityJob and passes
 * onFailure through. onClosed runs whether the user taps OK or cancels the dialog.
 */
package com.velsavio.baconandroidsdk.internal.forget

import android.app.Activity
import android.app.AlertDialog
import com.velsavio.baconandroidsdk.internal.thread.ThreadRunner
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import com.velsavio.baconandroidsdk.model.forget.ForgetState
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus

internal object ForgetDialog {
    fun show(
        activity: Activity,
        status: ForgetUserStatus,
        onClosed: () -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        ThreadRunner.scheduleActivityJob(
            activity,
            { buildDialog(activity, status, onClosed) },
            onFailure,
        )
    }

    private fun buildDialog(
        activity: Activity,
        status: ForgetUserStatus,
        onClosed: () -> Unit,
    ) {
        val title = describeTitle(status)
        val message = describeMessage(status)

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ -> onClosed() }
            .setOnCancelListener { onClosed() }
            .show()
    }

    private fun describeTitle(status: ForgetUserStatus): String {
        // Only the Deleted state gets the deleted wording; every other state is described as
        // scheduled.
        return if (status.state == ForgetState.Deleted) {
            "Account deleted"
        } else {
            "Account scheduled for deletion"
        }
    }

    /**
     * A null deletion type reads as user-requested, and the deadline is printed as raw epoch
     * seconds; neither appears when the state is Deleted.
     */
    private fun describeMessage(status: ForgetUserStatus): String {
        val deadline = status.deadlineEpochSeconds
        val kind = when (status.deletionType) {
            DeletionRequestType.UserRequested -> "user-requested"
            DeletionRequestType.UnderAge -> "under-age"
            DeletionRequestType.Manual -> "manual"
            null -> "user-requested"
        }

        return if (status.state == ForgetState.Deleted) {
            "This account has already been deleted."
        } else {
            "This account is scheduled for $kind deletion. Deadline: $deadline."
        }
    }
}
