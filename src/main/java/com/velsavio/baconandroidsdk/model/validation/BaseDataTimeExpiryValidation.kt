/*
 * Abstract serializable base that applies the same cached-time-plus-lifetime check in epoch
 * seconds, with a bypass flag.
 */
package com.velsavio.baconandroidsdk.model.validation

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
abstract class BaseDataTimeExpiryValidation {
    // Always serialized, even when left at the default
    @JvmField
    @EncodeDefault
    var ttlEpochSecs: Long = -1

    @JvmField
    @EncodeDefault
    var dateCachedEpochSecs: Long = System.currentTimeMillis() / 1000

    @EncodeDefault
    var disableExpiryValidation: Boolean = false

    open fun isValid(): Boolean {
        if (disableExpiryValidation)
            return true
        // Data cached at second 1000 with a 3600-second lifetime stays valid until second 4600;
        // the default of -1 fails even within the same second.
        return dateCachedEpochSecs + ttlEpochSecs > System.currentTimeMillis() / 1000
    }
}
