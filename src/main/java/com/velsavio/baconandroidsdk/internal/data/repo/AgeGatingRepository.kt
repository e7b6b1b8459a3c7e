package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.AgeGatingCache
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.model.age.AgeGatingData

/**
 * Repository for managing age gating data storage and retrieval.
 * Age gating data is stored globally (not per-user) and kept in memory after the first load.
 */
internal class AgeGatingRepository(
    private val dao: AgeGatingCache
) {
    constructor(fileManager: FileCache) : this(AgeGatingCache(fileManager))
    
    private val lock = Any()
    private var cachedData: AgeGatingData? = null
    
    fun save(data: AgeGatingData) = synchronized(lock) {
        cachedData = data
        dao.save(data)
    }
    
    fun load(): AgeGatingData? = synchronized(lock) {
        // Only the first load reads the dao. Later calls return the in-memory copy until clear()
        // resets it.
        cachedData ?: dao.load().also { cachedData = it }
    }
    
    fun clear() = synchronized(lock) {
        // Dropping the copy makes the next load() read the dao again.
        cachedData = null
        dao.clear()
    }
}
