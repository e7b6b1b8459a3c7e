/*
 * Persists a HashMap from String keys to RequestedDeletionCacheEntry as one JSON file,
 * requested_deletion_cache.json, through BaseCache. Load yields null when the file is missing or
 * fails to parse, and save overwrites the whole map.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.data.model.RequestedDeletionCacheEntry
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import kotlinx.serialization.serializer

/** Data cache layer for requested deletion data. */
internal class RequestedDeletionCache(fileManager: FileCache) :
    BaseCache<HashMap<String, RequestedDeletionCacheEntry>>(
        fileManager = fileManager,
        fileNamePrefix = CACHE_NAME,
        serializer =
            serializer<HashMap<String, RequestedDeletionCacheEntry>>(),
    ) {
    companion object {
        private const val CACHE_NAME = "requested_deletion"
    }
}
