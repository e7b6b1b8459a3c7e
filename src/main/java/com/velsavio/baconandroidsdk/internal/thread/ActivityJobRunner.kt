package com.velsavio.baconandroidsdk.internal.thread

import android.app.Activity
import com.velsavio.baconandroidsdk.model.Failure

internal object ActivityJobRunner {
    /**
     * Runs the job while the activity can still show UI; otherwise reports ACTIVITY_NOT_AVAILABLE.
     */
    fun run(activity: Activity, onFailure: (Failure) -> Unit, job: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) {
            onFailure(Failure(Failure.FailureType.ACTIVITY_NOT_AVAILABLE))
            return
        }
        job()
    }
}
