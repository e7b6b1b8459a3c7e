package com.velsavio.oneringandroid.concurrency.scheduler

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs jobs later on the main thread or on the IO dispatcher. A failing IO job does not cancel the
 * others.
 */
object CoroutineScopeHandler {
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun schedule(type: ScheduleType, job: () -> Unit) {
        when (type) {
            ScheduleType.MAIN -> Handler(Looper.getMainLooper()).post(job)
            ScheduleType.IO -> ioScope.launch { job() }
        }
    }
}
