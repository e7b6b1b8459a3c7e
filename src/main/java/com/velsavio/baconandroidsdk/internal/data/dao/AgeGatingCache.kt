/*
 * Persists one AgeGatingData value as JSON through BaseCache, so save, load and clear all act on
 * the single file age_gating_cache_cache.json.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.model.age.AgeGatingData

/** Data cache layer for our age gating data. */
internal class AgeGatingCache(fileManager: FileCache) :
    BaseCache<AgeGatingData>(
        fileManager = fileManager,
        fileNamePrefix = CACHE_NAME,
        serializer = AgeGatingData.serializer(),
    ) {
    companion object {
        private const val CACHE_NAME = "age_gating_cache"
    }
}
