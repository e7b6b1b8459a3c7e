/*
 * Keeps a device identifier string through DataRepository, backed by DeviceIdStore over shared
 * preferences.
 */
package com.velsavio.baconandroidsdk.internal.data.repo

import com.velsavio.baconandroidsdk.internal.data.dao.DeviceIdStore
import com.velsavio.baconandroidsdk.internal.data.dao.SharedPrefsRepo
import com.velsavio.baconandroidsdk.internal.data.dao.Store
import java.util.UUID

internal class DeviceIdRepository(
    dao: Store<String>,
    uninitializedDataSupplier: () -> String = Companion::getNewDeviceId
) : DataRepository<String>(dao, uninitializedDataSupplier) {

    constructor(sharedPrefsRepo: SharedPrefsRepo) : this(DeviceIdStore(sharedPrefsRepo))

    private companion object {
        // Each call returns a fresh random UUID string. load() on empty storage returns a new one
        // each time without persisting it, so only save() makes an id stick.
        private fun getNewDeviceId(): String = UUID.randomUUID().toString()
    }
}
