/*
 * Stores a whole String-keyed map of OfflineToken values as one JSON file,
 * offline_token_data_cache.json, so each save rewrites every entry and load returns the full map
 * or null.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.internal.token.OfflineToken
import kotlinx.serialization.serializer

/** Data cache layer for offline token data. */
internal class OfflineTokenCache(fileManager: FileCache) :
    BaseCache<MutableMap<String, OfflineToken>>(
        fileManager = fileManager,
        fileNamePrefix = CACHE_NAME,
        serializer = serializer<MutableMap<String, OfflineToken>>(),
    ) {
    companion object {
        private const val CACHE_NAME = "offline_token_data"
    }
}
