/*
 * Sends work to the MAIN or IO schedule type of CoroutineScopeHandler. Activity jobs first move to
 * the main thread, then run through ActivityJobRunner with the activity and the failure callback.
 */
package com.velsavio.baconandroidsdk.internal.thread

import android.app.Activity
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.oneringandroid.concurrency.scheduler.CoroutineScopeHandler
import com.velsavio.oneringandroid.concurrency.scheduler.ScheduleType

internal object ThreadRunner {

    fun scheduleActivityJob(activity: Activity, scheduledUIJob: () -> Unit, onScheduleFailure: (Failure) -> Unit) {
        // Switch to Main Thread before running the activity job
        CoroutineScopeHandler.schedule(ScheduleType.MAIN) {
            ActivityJobRunner.run(activity, onScheduleFailure, scheduledUIJob)
        }
    }

    /**
     * A null operation still schedules a job that does nothing.
     */
    internal fun scheduleIoJob(operation: (() -> Unit)?) {
        CoroutineScopeHandler.schedule(ScheduleType.IO) {
            operation?.invoke()
        }
    }

    internal fun scheduleMainJob(operation: (() -> Unit)?) {
        CoroutineScopeHandler.schedule(ScheduleType.MAIN) {
            operation?.invoke()
        }
    }
}
