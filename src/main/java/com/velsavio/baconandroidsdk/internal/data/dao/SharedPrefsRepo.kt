/*
 * Caches a weak reference to the SDK preferences file so stores can reach it without a Context;
 * prefs stays empty until loadPrefs runs.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

/** Holds reference for the shared prefs file. */
internal class SharedPrefsRepo(private val prefsFactory: SharedPrefsFactory = SharedPrefsFactory()) {

    private var prefsRef: WeakReference<SharedPreferences> = WeakReference(null)

    val prefs: WeakReference<SharedPreferences>
        get() = prefsRef

    fun loadPrefs(context: Context): WeakReference<SharedPreferences> {
        // Reuses the live reference and only asks the factory again once the referent has been
        // collected.
        if (prefsRef.get() != null) {
            return prefsRef
        }
        prefsRef = prefsFactory.createPrefsRef(context)
        return prefsRef
    }
}
