/*
 * Tracks this user's deletion request in a file-backed map keyed by user id. Every method goes
 * through DataRepository.load() and save(), so each call rereads storage and writes back the whole
 * map, and nothing here reads the in-memory value. A new request's deadline is the injected clock
 * plus a delay chosen by request type. Incoming statuses are merged into the stored entry.
 */
package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.RequestedDeletionCache
import com.velsavio.baconandroidsdk.internal.data.model.RequestedDeletionCacheEntry
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import com.velsavio.baconandroidsdk.model.forget.ForgetState
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus

internal class ForgetManager(
    private val userId: String,
    fileManager: FileCache,
    private val currentTimeEpochSeconds: () -> Long = { System.currentTimeMillis() / 1000L }
) {

    private val cache = DataRepository<HashMap<String, RequestedDeletionCacheEntry>>(
        uninitializedDataSupplier = { HashMap() },
        dao = RequestedDeletionCache(fileManager)
    )

    fun getStatus(): ForgetUserStatus? =
        getEntry()?.let { ForgetUserStatus(it.state, it.deadlineEpochSeconds, it.deletionType) }

    fun setStatus(status: ForgetUserStatus) {
        // A status without a type keeps the stored entry's type. If neither exists, the status is
        // dropped and nothing is written.
        val deletionType = status.deletionType ?: getEntry()?.deletionType ?: return
        saveEntry(
            RequestedDeletionCacheEntry(
                deadlineEpochSeconds = status.deadlineEpochSeconds,
                deletionType = deletionType,
                state = status.state.toCacheState()
            )
        )
    }

    fun requestDeletion(deletionType: DeletionRequestType) {
        // For example, an UnderAge request at time 1,000,000 gets a deadline of 1,000,000 +
        // 2,592,000 = 3,592,000.
        val deadlineEpochSeconds = currentTimeEpochSeconds() + deletionType.deletionDelaySeconds()
        saveEntry(
            RequestedDeletionCacheEntry(
                deadlineEpochSeconds = deadlineEpochSeconds,
                deletionType = deletionType,
                state = ForgetState.Pending
            )
        )
    }

    fun cancelDeletion() {
        val entries = cache.load()
        // Returning early avoids rewriting the file when this user has no entry.
        if (!entries.containsKey(userId)) {
            return
        }
        entries.remove(userId)
        cache.save(entries)
    }

    fun getEntry(): RequestedDeletionCacheEntry? = cache.load()[userId]

    private fun saveEntry(entry: RequestedDeletionCacheEntry) {
        val entries = cache.load()
        entries[userId] = entry
        cache.save(entries)
    }

    private fun DeletionRequestType.deletionDelaySeconds(): Long =
        when (this) {
            DeletionRequestType.UserRequested -> WEEK_SECONDS
            DeletionRequestType.UnderAge -> MONTH_SECONDS
            DeletionRequestType.Manual -> WEEK_SECONDS
        }

    private fun ForgetState.toCacheState(): ForgetState =
        when (this) {
            // Processing is stored as Pending, so stored entries only ever hold Pending or
            // Deleted.
            ForgetState.Processing -> ForgetState.Pending
            ForgetState.Deleted -> ForgetState.Deleted
            ForgetState.Pending -> ForgetState.Pending
        }

    private companion object {
        private const val WEEK_SECONDS = 7L * 24 * 60 * 60
        private const val MONTH_SECONDS = 30L * 24 * 60 * 60
    }
}
