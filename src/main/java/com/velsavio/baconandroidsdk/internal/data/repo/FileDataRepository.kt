/*
 * Keeps a mutable map from string keys to OfflineToken through DataRepository, and falls back to
 * an empty map when storage holds nothing.
 */
package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.OfflineTokenCache
import com.velsavio.baconandroidsdk.internal.data.dao.Store
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.internal.token.OfflineToken

internal class FileDataRepository(
    dao: Store<MutableMap<String, OfflineToken>>,
    uninitializedDataSupplier: () -> MutableMap<String, OfflineToken> = { mutableMapOf() }
) : DataRepository<MutableMap<String, OfflineToken>>(dao, uninitializedDataSupplier) {

    // Builds the repository on OfflineTokenCache over the given file cache.
    constructor(fileManager: FileCache) : this(OfflineTokenCache(fileManager))
}
