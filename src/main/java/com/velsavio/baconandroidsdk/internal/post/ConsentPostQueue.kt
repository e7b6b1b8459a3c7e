package com.velsavio.baconandroidsdk.internal.post

import com.velsavio.baconandroidsdk.internal.compat.TimeUtils
import com.velsavio.baconandroidsdk.internal.compat.getOrCompute
import com.velsavio.baconandroidsdk.internal.compat.onFirst
import com.velsavio.baconandroidsdk.internal.data.repo.CachedDataRepository
import com.velsavio.baconandroidsdk.internal.data.repo.ConsentDataRepository
import com.velsavio.baconandroidsdk.internal.data.repo.DeviceIdRepository
import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.internal.token.TokenProvider
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.consent.UserConsent
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore

internal class ConsentPostQueue(
    private val userId: String,
    private val consentDataRepository: ConsentDataRepository,
    private val deviceIdRepository: DeviceIdRepository,
    private val postDataRepository: CachedDataRepository,
    private val tokenProvider: TokenProvider,
    private val httpClient: HttpRequestFactory,
    private val backoffFactory: () -> RetryBackoff = ::createBackoff
) {
    companion object {
        private fun createBackoff() = RetryBackoff()
    }

    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Only allow one request to be sent at a time
    private val requestLock = Semaphore(1)

    /**
     * This per-entry state is in memory only and is touched only while the request permit is held.
     * After a process restart the cached entries remain, but their callbacks are gone.
     */
    private val retryBackoffs = mutableMapOf<UserPostQueueEntry, RetryBackoff>()
    private val ignoredEntries = mutableSetOf<UserPostQueueEntry>()
    private val callbacks = mutableMapOf<UserPostQueueEntry, ((Failure?) -> Unit)>()

    private fun loadFromCache() {
        LogHelper.verbose(this, "🕐 Getting post data and device id from cache...")
        postDataRepository.refresh()
        deviceIdRepository.refresh()
        LogHelper.verbose(this, "✅ Finished getting post data and device id from cache.")
    }

    private fun handleExistingUserData(userPostData: UserPostData): Boolean {
        // If the user post data is empty, we have nothing to send
        if (userPostData.queue.isEmpty()) {
            return false
        }
        // A valid token is already set, the data can be sent as is
        if (userPostData.token.isNotEmpty() && !userPostData.invalidToken) {
            LogHelper.info(this, "📝 Detected existing user post data.")
            return true
        }
        // Otherwise try to replace the token on the post data with the current one
        if (updateInvalidToken(userPostData)) {
            LogHelper.info(this, "✅ Finished updating token on existing user post data.")
            return true
        }
        // User post data cannot be sent, we need to check for other user post data to send
        LogHelper.info(this, "❌ Current token for this user is invalid, cannot update token on existing post data.")
        return false
    }

    private fun sendNextRequest() {
        // Only send one request at a time
        LogHelper.verbose(this, "🔐 Locking requests... Permits: ${requestLock.availablePermits()}")
        // The permit taken here is not released on the send path before returning. It is handed on
        // to the HTTP callbacks and released only in onSendSuccess or onSendFailure, so at most
        // one request is in flight across all users. Because this runs on the single executor
        // thread, a later scheduled call blocks that thread here until the in-flight request
        // finishes, and every task queued behind it waits too.
        requestLock.acquire()
        LogHelper.verbose(this, "🔐 Finished locking requests. Permits: ${requestLock.availablePermits()}")

        // Look for the first request that can be sent, also considering other users if the current user has no data
        var queueEntryWithData = findNextToSend()

        if (queueEntryWithData == null) {
            LogHelper.info(this, "✅ No consent data for any user is available to be sent to server, skipping.")
            LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
            requestLock.release()
            LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
            return
        }

        val (userPostData, requestEntry) = queueEntryWithData

        // This only chooses the log message. The request always uses the token stored on the post
        // data.
        if (userPostData.token != tokenProvider.getToken()) {
            LogHelper.info(this, "✅ Other user post data is ready to be sent, sending...")
        } else LogHelper.info(this, "✅ Current user post data has data to be sent, sending...")

        val postRequestType = requestEntry.type
        val deviceId = userPostData.deviceId
        // Checks if the entry is valid, if it's not, it will return a failure to be reported
        val entryFailure = validateEntry(requestEntry)
        if (entryFailure != null) {
            removeEntryWithFailure(userPostData, requestEntry, entryFailure)
            LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
            requestLock.release()
            LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
            scheduleNext()
            return
        }
        // Non-TCF requests send an empty string. validateEntry has already rejected UpdateTcf
        // without one.
        val tcfStr = requestEntry.tcfStr ?: ""
        val consentType = requestEntry.consentType
        val deletionType = requestEntry.deletionRequestType
        val deletionAgeRange = requestEntry.deletionAgeRange
        LogHelper.info(this,"🛜 Sending $postRequestType request to server... Type: $postRequestType, ConsentType: $consentType, DeletionType: $deletionType, DeletionAgeRange: $deletionAgeRange, DeviceId: $deviceId")
        val recoverableErrors = listOf(
            Failure.FailureType.HTTP_REQUEST_INVALID_TOKEN.code,
            Failure.FailureType.HTTP_RESPONSE_SERVER_ERROR.code,
            Failure.FailureType.HTTP_CLIENT_EXCEPTION.code
        )
        // Each time an entry is picked it starts with a fresh backoff, replacing any stored one.
        // cancelBackoff drops it once the entry is removed or ignored.
        val requestBackoff = backoffFactory()
        retryBackoffs[requestEntry] = requestBackoff
        requestBackoff.callback = {
            sendToServer(
                postRequestType,
                consentType,
                deviceId,
                tcfStr,
                // Read at each attempt, so a retry takes a token renewed after an invalid-token answer.
                userPostData.token,
                deletionType,
                deletionAgeRange,
                userPostData,
                requestEntry,
                recoverableErrors,
                requestBackoff
            )
        }
        // Trigger the async request send, the lock will be unlocked once this operation is finished
        // Pass in zero delay, instead of bothering to call send directly
        requestBackoff.scheduleRetry(0)
    }

    private fun findNextToSend(): Pair<UserPostData, UserPostQueueEntry>? {
        val entries = postDataRepository.getValue()
        // First, try to handle existing user data before looking for other user data
        // This is to ensure that the current user data always has priority over other user data
        val currentUserData = entries[userId]?.takeIf(::handleExistingUserData)
        val currentUserDataSequence = currentUserData?.let { sequenceOf(it) } ?: emptySequence()

        // Check all other user IDs but the current one and see if they have data to be sent
        val otherUserData = entries.entries.asSequence()
            .onFirst { logSearchingOtherUsers(it) }
            .filter(::isOtherUser).map(::toUserPostData)
            .filter(::canProcessQueue)

        // Sequences are lazy, so other users are searched only when the current user yields no
        // sendable entry. In that case the log line fires once, for the first map entry.
        // firstOrNull stops at the first match.
        return (currentUserDataSequence + otherUserData)
            .mapNotNull(::pairWithEntry)
            .firstOrNull()
    }

    fun reset() {
        LogHelper.verbose(this, "🌀 Resetting...")
        LogHelper.verbose(this, "🔐 Locking requests... Permits: ${requestLock.availablePermits()}")
        requestLock.acquire()
        try {
            LogHelper.verbose(this, "🔐 Finished locking requests. Permits: ${requestLock.availablePermits()}")
            postDataRepository.clear()
            deviceIdRepository.clear()
            retryBackoffs.clear()
            ignoredEntries.clear()
            callbacks.clear()
        } finally {
            LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
            requestLock.release()
            LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
        }
        // This runs after the permit is released. shutdownNow interrupts a task blocked on acquire
        // or running a send, and discards queued sends. reset itself waits at acquire while a
        // request is in flight.
        executor.shutdownNow()
        // Create a new executor, so that the queue can be reused
        executor = Executors.newSingleThreadExecutor()
        LogHelper.verbose(this, "✅ Finished resetting.")
    }

    fun start() {
        loadFromCache()
        scheduleNext()
    }

    fun setConsent(consentType: ConsentType, consentData: ConsentData) {
        // Offload to the executor
        executor.submit {
            applyConsent(consentData, consentType)
        }
    }

    private fun applyConsent(data: ConsentData, type: ConsentType) {
        LogHelper.verbose(this, "🔐 Locking requests... Permits: ${requestLock.availablePermits()}")
        requestLock.acquire()
        try {
            LogHelper.verbose(this, "🔐 Finished locking requests. Permits: ${requestLock.availablePermits()}")
            val consent = data.consents[type]
            val cachedData = consentDataRepository.load()
            // Only these four answers can be posted. UNKNOWN and REQUIRED_PRESENTING are rejected
            // here, so their branches in the when below return only if this list changes.
            if (consent == null || consent.userConsent !in listOf(
                    UserConsent.BOOL_IMPLICITLY_GIVEN,
                    UserConsent.BOOL_GIVEN,
                    UserConsent.BOOL_DENIED,
                    UserConsent.TCF
                )
            ) {
                LogHelper.error(this, "❌ No consent data available for type $type, cannot set answer.")
                return
            }

            // The read-only check applies only to explicit answers. Implicit acceptance and TCF
            // updates are saved and queued even for a read-only consent.
            val shouldCheckForReadonly = consent.userConsent in listOf(UserConsent.BOOL_GIVEN, UserConsent.BOOL_DENIED)

            // Only check for validity if the cache was filled, otherwise it was never initialized
            if (cachedData.isValid()) {
                // Attempt at getting the last cached consent for this type
                val cachedConsent = cachedData.consents[type]
                if (cachedConsent == null) {
                    LogHelper.warn(this, "❓ No cached consent data available for type $type, assuming never cached for consent type or cache was wiped.")
                } else if (shouldCheckForReadonly && cachedConsent.readOnly) {
                    LogHelper.error(this, "❌ The consent has been reported as read-only and cannot be set")
                    return // Skip if the consent is read only and the user tried to change it explicitly
                }
            }

            // This mutates the consent inside data, so the saved copy carries the day stamp.
            consent.dateCachedEpochDays = TimeUtils.daysSinceEpoch()
            // Update the consent in the cache
            consentDataRepository.save(data)

            // Get the type of post request to send based on the user consent type
            val requestType = when (consent.userConsent) {
                UserConsent.UNKNOWN -> {
                    LogHelper.error(this, "❌ Cannot set user answer without know consent region behaviour, skipping.")
                    return
                }
                UserConsent.BOOL_IMPLICITLY_GIVEN -> {
                    PostRequestType.ImplicitAccept
                }
                UserConsent.REQUIRED_PRESENTING -> {
                    LogHelper.error(this, "❌ Cannot set user answer, no answer given, skipping..")
                    return
                }
                UserConsent.TCF -> {
                    PostRequestType.UpdateTcf
                }
                UserConsent.BOOL_GIVEN -> {
                    PostRequestType.ExplicitAccept
                }
                UserConsent.BOOL_DENIED -> {
                    PostRequestType.ExplicitRevoke
                }
            }
            addToQueue(requestType, type, consent.tcfString, null, null, null)
        } finally {
            LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
            requestLock.release()
            LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
        }
    }

    private fun findSendableEntry(currentUserData: UserPostData) = currentUserData.queue.asSequence()
        // Skip entries that were ignored for the current session
        .filter(::isNotIgnored)
        // Only consider the entry if it can still be retried or if it's the first action, otherwise it will be ignored
        .filter(::canRetryEntry)
        .firstOrNull()

    private fun canRetryEntry(requestEntry: UserPostQueueEntry): Boolean {
        // An entry with no backoff has not been sent yet, or its last backoff was cancelled, so it
        // is eligible.
        return retryBackoffs[requestEntry]?.canRetry() ?: true
    }

    private fun ignoreEntry(queueEntry: UserPostQueueEntry) {
        ignoredEntries.add(queueEntry)
        cancelBackoff(queueEntry)
    }

    private fun enqueueRequest(
        postType: PostRequestType,
        consentType: ConsentType?,
        tcfString: String?,
        deletionRequestType: DeletionRequestType? = null,
        deletionAgeRange: UserDeleteAgeRange? = null,
        callback: ((Failure?) -> Unit)? = null
    ) {
        // This is checked without the lock, so the callback runs at once on the caller's thread
        // with CONFIG_USER_ID_EMPTY.
        if (userId.isEmpty()) {
            LogHelper.error(this, "❌ User id must be set, skipping")
            callback?.invoke(Failure(Failure.FailureType.CONFIG_USER_ID_EMPTY))
            return
        }
        // Unlike setConsent, this runs on the caller's thread and blocks it while a request is in
        // flight.
        LogHelper.verbose(this, "🔐 Locking requests... Permits: ${requestLock.availablePermits()}")
        requestLock.acquire()
        try {
            LogHelper.verbose(this, "🔐 Finished locking requests. Permits: ${requestLock.availablePermits()}")
            addToQueue(postType, consentType, tcfString, deletionRequestType, deletionAgeRange, callback)
        } finally {
            LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
            requestLock.release()
            LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
        }
    }

    fun requestDeletion(deletionRequestType: DeletionRequestType, deletionAgeRange: UserDeleteAgeRange? = null, callback: (Failure?) -> Unit) {
        // Do nothing internally other than adding to the queue, nothing else needs to be configured
        enqueueRequest(PostRequestType.Forget,null, null, deletionRequestType, deletionAgeRange, callback)
    }

    fun cancelDeletion(callback: (Failure?) -> Unit) {
        // Do nothing internally other than adding to the queue, nothing else needs to be configured
        enqueueRequest(PostRequestType.CancelForget, null, null, DeletionRequestType.UserRequested, null, callback)
    }

    private fun updateInvalidToken(userPostData: UserPostData): Boolean {
        LogHelper.info(this, "📝 Detected existing user post data with invalid token, updating token...")
        val newToken = tokenProvider.getToken()
        // A token equal to the stored one is the one already marked invalid, so it is not reused.
        // An empty token means none is available.
        if (newToken.isNotEmpty() && userPostData.token != newToken) {
            userPostData.token = newToken
            userPostData.invalidToken = false
            return true
        }
        return false
    }

    private fun validateEntry(queueEntry: UserPostQueueEntry): Failure? {
        val requestType = queueEntry.type
        // If the consent type is required, return an error if it's not provided
        if (requestType in listOf(
                PostRequestType.ExplicitAccept,
                PostRequestType.ExplicitRevoke,
                PostRequestType.UpdateTcf,
                PostRequestType.ImplicitAccept,
            ) && queueEntry.consentType == null
        ) {
            LogHelper.error(this,"❌ Sending $requestType request to server failed due to missing consent type.")
            return Failure(Failure.FailureType.HTTP_REQUEST_INVALID_PAYLOAD)
        }
        if (requestType == PostRequestType.UpdateTcf && queueEntry.tcfStr == null) {
            LogHelper.error(this,"❌ Sending $requestType request to server failed due to missing TCF string.")
            return Failure(Failure.FailureType.HTTP_REQUEST_INVALID_PAYLOAD)
        }
        return null
    }

    /**
     * Other users' data is never given a new token. It is sent only while its stored token is
     * non-empty and not marked invalid.
     */
    private fun canProcessQueue(userPostData: UserPostData) =
        userPostData.queue.isNotEmpty() && userPostData.token.isNotEmpty() && !userPostData.invalidToken

    private fun isNotIgnored(requestEntry: UserPostQueueEntry) = !ignoredEntries.contains(requestEntry)

    private fun logSearchingOtherUsers(entry: Map.Entry<String, UserPostData>) {
        LogHelper.info(this, "🔍 No current user post data found, searching for post data of other users to schedule sending...")
    }

    private fun removeEntry(userPostData: UserPostData, queueEntry: UserPostQueueEntry) {
        userPostData.queue.remove(queueEntry)
        cancelBackoff(queueEntry)
        callbacks.remove(queueEntry)?.invoke(null)
        postDataRepository.save(postDataRepository.getValue())
    }

    private fun removeEntryWithFailure(userPostData: UserPostData, queueEntry: UserPostQueueEntry, failure: Failure) {
        userPostData.queue.remove(queueEntry)
        cancelBackoff(queueEntry)
        callbacks.remove(queueEntry)?.invoke(failure)
        postDataRepository.save(postDataRepository.getValue())
    }

    private fun cancelBackoff(queueEntry: UserPostQueueEntry) {
        retryBackoffs.remove(queueEntry)?.clearCallback()
    }

    private fun sendToServer(
        postRequestType: PostRequestType,
        consentType: ConsentType?,
        deviceId: String,
        tcfStr: String,
        token: String,
        deletionType: DeletionRequestType?,
        deletionAgeRange: UserDeleteAgeRange?,
        userPostData: UserPostData,
        requestEntry: UserPostQueueEntry,
        recoverableErrors: List<Int>,
        requestBackoff: RetryBackoff
    ) {
        httpClient.send(
            postRequestType,
            consentType,
            deviceId,
            tcfStr,
            token,
            deletionType,
            deletionAgeRange,
            { _, _ -> onSendSuccess(postRequestType, userPostData, requestEntry) },
            { failure -> onSendFailure(recoverableErrors, userPostData, postRequestType, requestBackoff, requestEntry, failure) }
        )
    }

    private fun onSendSuccess(
        postRequestType: PostRequestType,
        userPostData: UserPostData,
        requestEntry: UserPostQueueEntry
    ) {
        LogHelper.info(this, "✅ Sending $postRequestType request to server finished successfully.")
        removeEntry(userPostData, requestEntry)
        LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
        requestLock.release()
        LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
        scheduleNext()
    }

    private fun onSendFailure(
        recoverableErrors: List<Int>,
        userPostData: UserPostData,
        postRequestType: PostRequestType,
        requestBackoff: RetryBackoff,
        requestEntry: UserPostQueueEntry,
        failure: Failure
    ) {
        if (recoverableErrors.contains(failure.code)) {
            if (failure.code == Failure.FailureType.HTTP_REQUEST_INVALID_TOKEN.code) {
                // Marking the token invalid stops canProcessQueue from picking this user's data
                // while another user is current. It also makes handleExistingUserData try a fresh
                // token the next time this user is current.
                userPostData.invalidToken = true
                // The current user's retries take a new token at once, where one is available.
                if (userPostData === postDataRepository.getValue()[userId]) updateInvalidToken(userPostData)
                // Saved, so that a later session with a new token sends the entry with that token
                postDataRepository.save(postDataRepository.getValue())
                LogHelper.error(
                    this,
                    "❌ Sending $postRequestType request to server failed due to invalid token, invalidating future requests until new valid token is available.")
            }
            // If the error is recoverable, allow a certain number of retries
            if (requestBackoff.canRetry()) {
                LogHelper.error(this,"🔄 Sending $postRequestType request to server failed with recoverable error, retrying when possible.")
                // For recoverable errors, don't remove the entry, it will be retried by next scheduled
                requestBackoff.retry()
                // Returning without releasing keeps the permit held through the backoff delay. No
                // other entry can be picked until this one succeeds, is dropped or runs out of
                // retries.
                return
            }
            LogHelper.error(this,"❌ Sending $postRequestType request to server failed after ${requestBackoff.attempts}. Ignored for current session.")
            // The entry stays in the persisted queue. ignoredEntries lives only in memory, so the
            // entry is skipped until reset or until a new instance loads it from cache again. Its
            // callback still receives the failure now and is dropped.
            ignoreEntry(requestEntry)
            callbacks.remove(requestEntry)?.invoke(failure)
        } else {
            LogHelper.error(this,"❌ Sending $postRequestType request to server failed with unrecoverable error, dropping the request.")
            removeEntryWithFailure(userPostData, requestEntry, failure)
        }
        // Unlock so the next request can be sent
        LogHelper.verbose(this, "🔓 Unlocking requests... Permits: ${requestLock.availablePermits()}")
        requestLock.release()
        LogHelper.verbose(this, "🔓 Finished unlocking requests. Permits: ${requestLock.availablePermits()}")
        scheduleNext()
    }

    /**
     * Callers must already hold requestLock. The semaphore has one permit and is not reentrant, so
     * this only schedules a send through the executor. Calling sendNextRequest directly here would
     * block forever.
     */
    private fun addToQueue(
        postType: PostRequestType,
        consentType: ConsentType?,
        tcfString: String?,
        deletionRequestType: DeletionRequestType? = null,
        deletionAgeRange: UserDeleteAgeRange? = null,
        callback: ((Failure?) -> Unit)? = null
    ) {
        // toMutableMap copies only the map, and the UserPostData values are shared with the
        // repository. Queue changes made here and in removeEntry therefore act on the same objects
        // that get saved back.
        val posts = postDataRepository.getValue().toMutableMap()
        val userPostData = posts.getOrCompute(userId, ::createUserPostData)
        val queueEntry = UserPostQueueEntry(postType, consentType, tcfString, deletionRequestType, deletionAgeRange)
        // Add the new entry to the end of the queue, so answers reach the server in the order given
        userPostData.queue.add(queueEntry)
        if (callback != null) {
            callbacks[queueEntry] = callback
        }
        postDataRepository.save(posts)
        // Attempt to send to server if possible, offloaded to the executor to avoid having to lock the current thread
        scheduleNext()
    }

    /**
     * The userId argument is unused. The device id is captured once, when a user's post data is
     * created, and reused for all of that user's entries.
     */
    private fun createUserPostData(userId: String) = UserPostData(deviceId = deviceIdRepository.getValue())

    private fun scheduleNext() {
        LogHelper.info(this, "🕐 Scheduling next consent data to be sent...")
        executor.submit {
            sendNextRequest()
        }
    }

    private fun toUserPostData(entry: Map.Entry<String, UserPostData>) =
        entry.value

    private fun pairWithEntry(currUserPostData: UserPostData) =
        findSendableEntry(currUserPostData)
            ?.let { requestEntry -> currUserPostData to requestEntry }

    private fun isOtherUser(entry: Map.Entry<String, UserPostData>) =
        entry.key != userId
}
