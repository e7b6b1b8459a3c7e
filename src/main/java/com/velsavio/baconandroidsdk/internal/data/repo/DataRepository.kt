package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.Store

/**
 * Generic repository for managing a single data item of type T.
 *
 * Provides thread-safe storage and retrieval operations with lazy initialization.
 * The repository delegates to a Store implementation for persistence.
 *
 * @param T The type of data being managed
 * @property dao The data access object for reading/writing the data
 * @property uninitializedDataSupplier Factory for creating the default value when none exists
 */
internal open class DataRepository<T>(
    private val dao: Store<T>,
    private val uninitializedDataSupplier: () -> T
) {

    private val lock = Any()
    /**
     * Holds the same instance that was saved or created, not a copy. For mutable T, caller edits
     * change it without persisting.
     */
    private var cachedValue: T? = null

    /**
     * Saves the data both to storage and to the in-memory cache.
     *
     * @param data The data to persist
     */
    fun save(data: T) = synchronized(lock) {
        // Memory is set before dao.save, so if that call throws, getValue() still returns data
        // that was never stored.
        cachedValue = data
        dao.save(data)
    }

    /**
     * Loads the data from storage.
     * Returns the default value supplied by uninitializedDataSupplier if no data is found.
     *
     * Note: Each call to this method performs a fresh read from storage.
     *
     * @return The loaded data or default value
     */
    fun load(): T = synchronized(lock) {
        // Leaves cachedValue untouched, so getValue() can differ from storage until refresh()
        // runs.
        dao.load() ?: uninitializedDataSupplier()
    }

    /**
     * Returns the in-memory cached value.
     *
     * This method:
     * - Returns the in-memory cached value if available
     * - Otherwise creates a value with uninitializedDataSupplier() without reading storage
     * - Caches the result for subsequent accesses
     *
     * Use refresh() to load the stored value into the cache.
     *
     * @return The cached value
     */
    fun getValue(): T = synchronized(lock) {
        cachedValue ?: run {
            // The generated default is cached but never saved, so load() keeps producing its own
            // default until save() is called.
            uninitializedDataSupplier().also { cachedValue = it }
        }
    }

    /**
     * Forces a reload of the cached value from the dao
     */
    fun refresh(): T = synchronized(lock) {
        val loaded = dao.load() ?: uninitializedDataSupplier()
        cachedValue = loaded
        loaded
    }

    /**
     * Clears both the storage and the in-memory cache.
     * Subsequent reads will return the default value until new data is saved.
     */
    fun clear() = synchronized(lock) {
        cachedValue = null
        dao.clear()
    }
}
