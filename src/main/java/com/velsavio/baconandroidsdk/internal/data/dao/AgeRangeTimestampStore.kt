/*
 * Keeps one Long timestamp per user in the shared preferences file reached through
 * SharedPrefsRepo. Every method reads the weak reference at call time, so the preferences must
 * have been loaded with a Context first. If the reference is empty, load falls back to -1, while
 * save and clear write nothing and log an error.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.data.dao.Store.Companion.PREFS_FILE
import com.velsavio.baconandroidsdk.internal.log.LogHelper

/**
 * This class saves the last age range store timestamp of a user into shared preferences.
 */
internal class AgeRangeTimestampStore(
    private val sharedPrefsRepo: SharedPrefsRepo,
    userId: String?,
) : Store<Long> {

    /**
     * A null userId becomes "anonymous", so null gives
     * agegating.store_age_range.last_timestamp.anonymous and "u1" gives
     * agegating.store_age_range.last_timestamp.u1; a real id of "anonymous" shares the key used
     * for null.
     */
    private val prefsKey: String = KEY_PREFIX + (userId ?: ANONYMOUS_USER)

    override fun load(): Long {
        val prefs = sharedPrefsRepo.prefs.get()
        if (prefs == null) {
            LogHelper.error(this, "❓Context required for shared preferences access was was lost.")
        }
        // -1 marks both a missing key and unavailable preferences, so callers cannot tell the two
        // cases apart.
        return prefs?.getLong(prefsKey, -1L) ?: -1L
    }

    override fun clear() {
        val prefs = sharedPrefsRepo.prefs.get()
        val committed = prefs?.edit()?.remove(prefsKey)?.commit()
        if (committed == true) {
            LogHelper.verbose(
                this,
                "✅ Finished deleting $prefsKey from shared preferences file $PREFS_FILE...",
            )
        } else {
            if (committed == null) {
                LogHelper.error(
                    this,
                    "❓Context required for shared preferences access was was lost.",
                )
            }
            LogHelper.error(
                this,
                "❌ Failed deleting $prefsKey from shared preferences file $PREFS_FILE. ",
            )
        }
        LogHelper.verbose(
            this,
            "✅ Finished deleting $prefsKey from shared preferences file $PREFS_FILE.",
        )
    }

    override fun save(data: Long) {
        LogHelper.verbose(
            this,
            "⬇️ Writing $prefsKey=$data to shared preferences file $PREFS_FILE...",
        )
        val prefs = sharedPrefsRepo.prefs.get()
        // commit() writes synchronously and returns whether it succeeded; the safe-call chain
        // turns missing preferences into null, giving three outcomes: true, false or null.
        val committed = prefs?.edit()?.putLong(prefsKey, data)?.commit()
        if (committed == true) {
            LogHelper.verbose(
                this,
                "✅ Finished writing $prefsKey=$data to shared preferences file $PREFS_FILE...",
            )
        } else {
            // Only null means the preferences were unavailable; false means the write itself
            // failed, and both cases reach the failure log below.
            if (committed == null) {
                LogHelper.error(
                    this,
                    "❓Context required for shared preferences access was was lost.",
                )
            }
            LogHelper.error(
                this,
                "❌ Failed writing $prefsKey=$data to shared preferences file $PREFS_FILE. ",
            )
        }
        LogHelper.verbose(
            this,
            "✅ Finished writing $prefsKey=$data to shared preferences file $PREFS_FILE.",
        )
    }

    companion object {
        private const val KEY_PREFIX = "agegating.store_age_range.last_timestamp."
        private const val ANONYMOUS_USER = "anonymous"
    }
}
