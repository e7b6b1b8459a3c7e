/*
 * Saves, reads and removes a single string under the fixed key device_id in the shared preferences
 * file held by SharedPrefsRepo. The key is not scoped per user, so one value serves every caller
 * of the file. Each call reads the weak reference anew, so loadPrefs must have run first. Without
 * it, save and clear write nothing and log an error, and load returns null.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.data.dao.Store.Companion.PREFS_FILE
import com.velsavio.baconandroidsdk.internal.log.LogHelper

/**
 * This class takes a string value and saves it into shared preferences.
 */
internal class DeviceIdStore(private val sharedPreferencesRepo: SharedPrefsRepo) : Store<String> {
    override fun save(data: String) {
        LogHelper.verbose(
            this,
            "⬇️ Writing $KEY=$data to shared preferences file $PREFS_FILE...",
        )
        val prefs = sharedPreferencesRepo.prefs.get()
        // commit() persists synchronously; the chain yields null instead of a Boolean when no
        // preferences are available.
        val committed = prefs?.edit()?.putString(KEY, data)?.commit()
        if (committed == true) {
            LogHelper.verbose(
                this,
                "✅ Finished writing $KEY=$data to shared preferences file $PREFS_FILE...",
            )
        } else {
            // false means the commit failed and null means the preferences were gone; only null
            // gets the extra context error.
            if (committed == null) {
                LogHelper.error(
                    this,
                    "❓Context required for shared preferences access was was lost.",
                )
            }
            LogHelper.error(
                this,
                "❌ Failed writing $KEY=$data to shared preferences file $PREFS_FILE. ",
            )
        }
        LogHelper.verbose(
            this,
            "✅ Finished writing $KEY=$data to shared preferences file $PREFS_FILE.",
        )
    }

    override fun load(): String? {
        val prefs = sharedPreferencesRepo.prefs.get()
        if (prefs == null) {
            LogHelper.error(this, "❓Context required for shared preferences access was was lost.")
        }
        // Returns null both when no id was saved and when the preferences are unavailable.
        return prefs?.getString(KEY, null)
    }

    override fun clear() {
        val prefs = sharedPreferencesRepo.prefs.get()
        val committed = prefs?.edit()?.remove(KEY)?.commit()
        if (committed == true) {
            LogHelper.verbose(
                this,
                "✅ Finished deleting $KEY from shared preferences file $PREFS_FILE...",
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
                "❌ Failed deleting $KEY from shared preferences file $PREFS_FILE. ",
            )
        }
        LogHelper.verbose(
            this,
            "✅ Finished deleting $KEY from shared preferences file $PREFS_FILE.",
        )
    }

    companion object {
        /**
         * One fixed key in one file, so each save replaces the previously stored id.
         */
        private const val KEY = "device_id"
    }
}
