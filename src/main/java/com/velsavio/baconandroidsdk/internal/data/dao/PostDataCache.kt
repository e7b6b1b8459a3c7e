/*
 * Keeps a String-keyed map of UserPostData in one JSON file, post_data_cache.json. The reified
 * serializer call builds the map serializer, and each save replaces the entire map.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.post.UserPostData
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import kotlinx.serialization.serializer

/** Data cache layer for post data. */
internal class PostDataCache(fileManager: FileCache) :
    BaseCache<MutableMap<String, UserPostData>>(
        fileManager = fileManager,
        fileNamePrefix = CACHE_NAME,
        serializer =
            serializer<MutableMap<String, UserPostData>>(),
    ) {
    companion object {
        private const val CACHE_NAME = "post_data"
    }
}
