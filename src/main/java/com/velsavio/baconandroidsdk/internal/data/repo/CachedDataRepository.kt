/*
 * Keeps a mutable map from string keys to UserPostData, using DataRepository's locking and
 * caching, and falls back to an empty map when storage holds nothing.
 */
package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.PostDataCache
import com.velsavio.baconandroidsdk.internal.data.dao.Store
import com.velsavio.baconandroidsdk.internal.post.UserPostData
import com.velsavio.baconandroidsdk.internal.storage.FileCache

internal class CachedDataRepository(
    dao: Store<MutableMap<String, UserPostData>>,
    uninitializedDataSupplier: () -> MutableMap<String, UserPostData> = { mutableMapOf() }
) : DataRepository<MutableMap<String, UserPostData>>(dao, uninitializedDataSupplier) {

    // Builds the repository on PostDataCache over the given file cache.
    constructor(fileManager: FileCache) : this(PostDataCache(fileManager))
}
