package com.velsavio.baconandroidsdk.internal.data.dao

/**
 * Simple interface to be implemented by our different storage classes, such as shared prefs or
 * json files on disk.
 */
internal interface Store<T> {
    fun save(data: T)

    fun load(): T?

    fun clear()

    companion object {
        // A single preferences file is shared by every SharedPreferences-based store.
        const val PREFS_FILE = "com.velsavio.baconandroidsdk.prefs"
    }
}
