package com.velsavio.baconandroidsdk.internal.data.dao

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

/**
 * This class encapsulates the process of creating a shared prefs ref.
 */
internal class SharedPrefsFactory {
    /**
     * The reference is weak, so holders must handle get() returning null once the preferences are
     * collected.
     */
    fun createPrefsRef(context: Context): WeakReference<SharedPreferences> =
        WeakReference(
            context.getSharedPreferences(Store.PREFS_FILE, Context.MODE_PRIVATE),
        )
}
