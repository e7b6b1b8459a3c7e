/*
 * Open serializable base that records when data was cached and how long it lives, both in days
 * since the epoch; isValid compares their sum to today unless validation is disabled, and
 * resetCache restores the defaults.
 */
package com.velsavio.baconandroidsdk.model.validation

import com.velsavio.baconandroidsdk.internal.compat.TimeUtils
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
open class BaseDataDateExpiryValidation {
    // Always serialized, even when left at the default
    @JvmField
    @EncodeDefault
    var ttlEpochDays: Long = DEFAULT_TTL_DAYS

    @JvmField
    @EncodeDefault
    var dateCachedEpochDays: Long = TimeUtils.daysSinceEpoch()

    @EncodeDefault
    var disableExpiryValidation: Boolean = false

    companion object {
        /**
         * A lifetime of -1 days fails at once: data cached on day 200 sums to 199, which is not
         * after day 200.
         */
        const val DEFAULT_TTL_DAYS = -1L
        val defaultDateCachedEpochDays get() = TimeUtils.daysSinceEpoch()
    }

    open fun isValid(): Boolean {
        if (disableExpiryValidation)
            return true
        return dateCachedEpochDays + ttlEpochDays > TimeUtils.daysSinceEpoch()
    }

    /**
     * Leaves disableExpiryValidation unchanged.
     */
    fun resetCache() {
        ttlEpochDays = DEFAULT_TTL_DAYS
        dateCachedEpochDays = defaultDateCachedEpochDays
    }
}
