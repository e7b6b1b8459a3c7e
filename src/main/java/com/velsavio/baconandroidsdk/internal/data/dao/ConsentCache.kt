/*
 * Stores ConsentData per user through BaseCache by putting the user id into the file name, so
 * userId "42" maps to consent_data_42_cache.json.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.model.consent.ConsentData

/** Data caching layer for consent data. */
internal class ConsentCache(userId: String, fileManager: FileCache) :
    BaseCache<ConsentData>(
        fileManager = fileManager,
        fileNamePrefix = "${CACHE_NAME}_$userId",
        serializer = ConsentData.serializer(),
    ) {
    companion object {
        private const val CACHE_NAME = "consent_data"
    }
}
