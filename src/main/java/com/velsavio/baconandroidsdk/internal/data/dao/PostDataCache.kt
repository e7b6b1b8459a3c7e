package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.post.UserPostData
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Data cache layer for post data. */
internal class PostDataCache(fileManager: FileCache) :
    BaseCache<Map<String, UserPostData>>(
        fileManager = fileManager,
        fileNamePrefix = CACHE_NAME,
        serializer =
            MapSerializer(String.serializer(), UserPostData.serializer()),
    ) {
    /**
     * All entries are encoded together as one JSON object in post_data_cache.json, so saving
     * always writes the full map.
     */
    companion object {
        private const val CACHE_NAME = "post_data"
    }
}
