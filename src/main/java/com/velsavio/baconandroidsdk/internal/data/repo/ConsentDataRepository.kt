package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.ConsentCache
import com.velsavio.baconandroidsdk.internal.data.dao.Store
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.model.consent.ConsentData

/**
 * `ConsentDataRepository` is responsible for managing consent data for a specific user.
 *
 * It provides access to consent data storage and retrieval via a `ConsentCache` instance.
 *
 * @param dao The data access object for reading/writing the data
 * @param uninitializedDataSupplier Factory for creating the default consent data when none exists
 */
internal class ConsentDataRepository(
    dao: Store<ConsentData>,
    uninitializedDataSupplier: () -> ConsentData = { ConsentData() }
) : DataRepository<ConsentData>(dao, uninitializedDataSupplier) {

    /**
     * Creates the repository backed by a `ConsentCache` for the given user.
     */
    constructor(userId: String, fileManager: FileCache) : this(ConsentCache(userId, fileManager))
}
