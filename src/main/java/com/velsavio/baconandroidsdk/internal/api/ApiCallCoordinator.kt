/*
 * Serializes SDK API calls per setup family and fails dependent calls whose setup has not
 * succeeded. executeApi either queues a call under its family anchor or starts it directly.
 * finishApi decrements the in-flight count and dispatches the next queued call. Both share
 * startedCounts and the running and finishedWithSuccess flags on ApiType, all changed under one
 * lock. Each start needs a matching finishApi, otherwise the family stays running and its queue
 * stalls.
 */
package com.velsavio.baconandroidsdk.internal.api

import com.velsavio.baconandroidsdk.internal.log.LogEvent
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.thread.ThreadRunner
import com.velsavio.baconandroidsdk.model.Failure
import java.util.concurrent.ConcurrentLinkedQueue

internal object ApiCallCoordinator {
    private class PendingCall(
        val apiType: ApiType,
        val execute: () -> Unit,
        val onFailure: (Failure) -> Unit,
        var started: Boolean = false,
    )

    private val lock = Any()
    /**
     * There is one FIFO per anchor, that is, per entry with no setup; dependents share their
     * anchor's queue.
     */
    private val queues = ApiType.entries
        .filter { it.setup == null }
        .associateWith { ConcurrentLinkedQueue<PendingCall>() }
    /**
     * Counts starts that have not yet finished, per type; running follows whether this count is
     * above zero.
     */
    private val startedCounts: MutableMap<ApiType, Int> = mutableMapOf()

    /**
     * Resets all runtime coordinator state.
     */
    fun reset() {
        // Queued calls are discarded without running their execute or failure callbacks.
        synchronized(lock) {
            queues.values.forEach { it.clear() }
            startedCounts.clear()
            ApiType.entries.forEach {
                it.finishedWithSuccess = false
                it.running = false
            }
        }
    }

    /**
     * Returns null for anchors and for dependents whose anchor last finished with success. The
     * error is logged only while the anchor is not running, which also covers an anchor that
     * finished unsuccessfully.
     */
    private fun checkSetupFailure(apiType: ApiType): Failure? {
        val setup = apiType.setup ?: return null
        if (setup.finishedWithSuccess) {
            return null
        }
        LogHelper.warn(LogEvent.STATE_MACHINE_INVALID_CALL_BEFORE_SETUP)
        val failureType = when (setup) {
            ApiType.SETUP -> Failure.FailureType.CONSENT_NOT_INITIALIZED
            ApiType.AGE_SETUP -> Failure.FailureType.AGE_ASSESSMENT_NOT_INITIALIZED
            ApiType.FEATURE_RESTRICTIONS_SETUP -> Failure.FailureType.FEATURE_RESTRICTIONS_NOT_INITIALIZED
            ApiType.USER_DELETION_SETUP -> Failure.FailureType.USER_DELETION_NOT_INITIALIZED
            else -> error("Not a setup API: $setup")
        }
        val failure = Failure(failureType)
        if (!setup.running) {
            // Setup is not running either, so it was never called: log the failure.
            LogHelper.error(
                this,
                "❌ Setup API \"$setup\" not called before invoking $apiType API. No listener is configured for " +
                    "failure callback. Failure code: ${failure.code}, message: ${failure.message}",
            )
        }
        return failure
    }

    /**
     * Whether the API that [apiType] depends on is currently running, in which case [apiType]
     * bypasses the queue.
     */
    private fun isPrerequisiteRunning(apiType: ApiType): Boolean = when (apiType) {
        // Without this bypass, the answer call would wait in the queue until every call of the
        // family, including the running request, had finished.
        ApiType.SET_USER_ANSWER -> ApiType.REQUEST.running ||
            ApiType.MANAGE.running
        ApiType.AGE_SET_USER_ANSWER -> ApiType.AGE_REQUEST.running
        ApiType.CLOSE_EXTERNAL_ACCOUNT_DELETION_FORM ->
            ApiType.SHOW_ACCOUNT_DELETION_FORM_IF_REQUIRED.running
        else -> false
    }

    /**
     * Tries to dispatch the next [PendingCall] for [setup], no-op if any call of that family is running.
     */
    private fun dequeueNextAction(setup: ApiType): (() -> Unit)? {
        val next = queues.getValue(setup).peek() ?: return null
        if (next.started) return null
        val anyRunning = ApiType.entries.any { (it.setup ?: it) == setup && it.running }
        if (anyRunning) return null
        next.started = true
        recordStart(next.apiType)
        // The call is marked started and counted before the setup check, so a failing call still
        // occupies the head until finishApi runs for its type.
        val failure = checkSetupFailure(next.apiType)
        return if (failure == null) {
            { dispatchPendingBlock(next) }
        } else {
            { dispatchPendingFailure(next, failure) }
        }
    }

    private fun recordStart(apiType: ApiType) {
        val current = startedCounts[apiType] ?: 0
        startedCounts[apiType] = current + 1
        apiType.running = true
        if (apiType.setup == null) {
            apiType.finishedWithSuccess = false
        }
    }

    /**
     * Counts a start without queue, setup or concurrency checks.
     */
    fun startApi(apiType: ApiType) = synchronized(lock) {
        recordStart(apiType)
    }

    fun executeApi(
        apiType: ApiType,
        apiBlock: () -> Unit,
        onStateTransitionFailure: (Failure) -> Unit,
    ) {
        var action: (() -> Unit)? = null
        synchronized(lock) {
            val setup = apiType.setup ?: apiType
            val queue = queues.getValue(setup)
            // Some examples: an anchor always queues; DATA runs directly if the SETUP queue is
            // empty and waits if it is not; SET_USER_ANSWER during REQUEST skips the queue.
            val mustQueue =
                !isPrerequisiteRunning(apiType) && (apiType.setup == null || queue.isNotEmpty())
            if (mustQueue) {
                queue.add(PendingCall(apiType, apiBlock, onStateTransitionFailure))
                action = dequeueNextAction(setup)
            } else {
                val failure = checkSetupFailure(apiType)
                if (failure != null) {
                    action = { dispatchFailure(onStateTransitionFailure, failure) }
                } else {
                    val allowed = apiType.concurrentCallsAllowed
                    // The call is dropped with only a warning; neither apiBlock nor
                    // onStateTransitionFailure runs.
                    if (!allowed && apiType.running) {
                        action = null
                        LogHelper.warn(this, "Dropping concurrent API call on $apiType.")
                    } else {
                        recordStart(apiType)
                        action = { dispatchBlock(apiBlock) }
                    }
                }
            }
        }
        // Runs after leaving the lock, so scheduling and synchronous failure callbacks happen
        // without holding it.
        action?.invoke()
    }

    fun finishApi(apiType: ApiType, success: Boolean) {
        var action: (() -> Unit)? = null
        synchronized(lock) {
            // A finish with no recorded start counts as 1 and is floored at 0, so extra finishes
            // never make the count negative.
            val remaining = ((startedCounts[apiType] ?: 1) - 1).coerceAtLeast(0)
            startedCounts[apiType] = remaining
            apiType.running = remaining > 0
            // Every finish sets this, so with overlapping starts the last finisher's result is the
            // one dependents see.
            apiType.finishedWithSuccess = success
            val setup = apiType.setup ?: apiType
            val queue = queues.getValue(setup)
            if (!apiType.running) {
                val head = queue.peek()
                if (head != null && head.started && head.apiType == apiType) {
                    queue.poll()
                }
            }
            action = dequeueNextAction(setup)
        }
        action?.invoke()
    }

    /**
     * Schedules [callback] with [ThreadRunner.scheduleMainJob], then finishes the API with [success]
     * even if [callback] throws.
     */
    fun finishApiWithCallback(apiType: ApiType, success: Boolean, callback: () -> Unit) {
        ThreadRunner.scheduleMainJob {
            try {
                callback()
            } finally {
                finishApi(apiType, success)
            }
        }
    }

    private fun dispatchBlock(block: () -> Unit) {
        ThreadRunner.scheduleIoJob(block)
    }

    private fun dispatchPendingBlock(call: PendingCall) {
        ThreadRunner.scheduleIoJob(call.execute)
    }

    /**
     * Calls onFailure on the current thread, unlike dispatchFailure, which posts it to the main
     * scheduler.
     */
    private fun dispatchPendingFailure(call: PendingCall, failure: Failure) {
        call.onFailure(failure)
    }

    private fun dispatchFailure(onFailure: (Failure) -> Unit, failure: Failure) {
        ThreadRunner.scheduleMainJob { onFailure(failure) }
    }
}
