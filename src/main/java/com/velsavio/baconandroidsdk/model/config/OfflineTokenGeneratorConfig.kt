/*
 * Fills in offline token settings at construction. The key and game id are kept as given. Birth
 * date, expiry and hashing algorithm fall back to defaults, with a logged warning, when they are
 * missing; for the two numbers, a negative value also triggers the fallback.
 */
package com.velsavio.baconandroidsdk.model.config

import com.velsavio.baconandroidsdk.internal.log.LogHelper

class OfflineTokenGeneratorConfig(
    val offlineTokenKey: String,
    val offlineGameId: String,
    userDateOfBirthEpochSecs: Long? = null,
    offlineTokenExpirationTimeSecs: Long? = null,
    hashingAlgorithm: HashingAlgorithm? = null
) {
    val offlineDateOfBirthEpochSecs: Long
    val offlineTokenExpirationTimeSecs: Long
    val hashingAlgorithm: HashingAlgorithm

    init {
        // Zero is accepted as a birth date. Only a null or negative value triggers the fallback.
        if (userDateOfBirthEpochSecs != null && userDateOfBirthEpochSecs >= 0L) {
            offlineDateOfBirthEpochSecs = userDateOfBirthEpochSecs
        } else {
            val currentTimeEpochSecs = System.currentTimeMillis() / 1000
            LogHelper.debug(this, "Current time epoch seconds: $currentTimeEpochSecs")
            // The fallback birth date is the current time minus this span, so a current time of
            // 1,700,000,000 gives 1,121,465,600.
            val eighteenYearsSecs = 578534400L
            LogHelper.debug(this, "18 years in seconds: $eighteenYearsSecs")
            offlineDateOfBirthEpochSecs = currentTimeEpochSecs - eighteenYearsSecs
            LogHelper.warn(this, "Offline birth date has not been set, assuming 18 years of age, epoch seconds: $offlineDateOfBirthEpochSecs")
        }

        if (offlineTokenExpirationTimeSecs != null && offlineTokenExpirationTimeSecs >= 0L) {
            this.offlineTokenExpirationTimeSecs = offlineTokenExpirationTimeSecs
        } else {
            // The default is 12 × 60 × 60 = 43200 seconds.
            this.offlineTokenExpirationTimeSecs = 12L * 60 * 60
            LogHelper.warn(this, "Using default expiration token value of 12 hours (${this.offlineTokenExpirationTimeSecs} seconds).")
        }

        if (hashingAlgorithm == null) {
            // Only null selects HmacSHA384; any value that is passed in is kept.
            this.hashingAlgorithm = HashingAlgorithm.HmacSHA384
            LogHelper.warn(this, "Using default token hashing algorithm ${this.hashingAlgorithm}.")
        } else {
            this.hashingAlgorithm = hashingAlgorithm
        }
    }

    companion object
}
