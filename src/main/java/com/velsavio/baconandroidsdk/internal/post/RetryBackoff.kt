package com.velsavio.baconandroidsdk.internal.post

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.oneringandroid.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * RetryBackoff is a helper class that allows
 * for a maximum of 3 retry calls. Every
 * retry is delayed by an exponential backoff.
 */
internal class RetryBackoff {

    companion object {
        /**
         * Shared by every instance and never cancelled, so scheduled retries outlive the object
         * that started them.
         */
        private val scope = CoroutineScope(Dispatchers.IO)
    }

    var callback: (() -> Unit)? = null
    /**
     * Never reset, so the limit spans the object's lifetime: three retries, then every later
     * retry() gives up.
     */
    var attempts = 0
        private set
    val maxAttempts = 3

    /**
     * Schedules the callback again after an exponentially growing delay,
     * or drops the callback once the attempt limit has been reached.
     */
    fun retry() {
        retryOrGiveUp()
    }

    fun clearCallback() {
        callback = null
    }

    private fun retryOrGiveUp() {
        // Either we are below or at the limit
        if (canRetry()) {
            // We must not forget to increment the attempts
            val attempt = ++attempts
            // Compute the exponential delay for the new attempt
            val waitTime = Utils.calculateExponentialBackoffDelay(attempt)
            LogHelper.info(this, "🚦 Exponential backoff is retrying failed request. Attempt count $attempts.")
            scheduleRetry(waitTime)
        } else {
            LogHelper.error(this, "❌ Exponential backoff reached the limit of $maxAttempts requests for this session.")
            callback = null
        }
    }

    fun scheduleRetry(delayStart: Long = 0) {
        scope.launch {
            if (delayStart > 0) {
                delay(delayStart)
            }
            // The callback is read when the delay ends, so clearing it meanwhile drops that retry.
            callback?.invoke()
        }
    }

    fun canRetry(): Boolean = attempts < maxAttempts
}
