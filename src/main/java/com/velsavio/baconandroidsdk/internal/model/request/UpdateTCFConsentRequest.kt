/*
 * Serializable request body that sends a consent string with the platform and device ID, each
 * stored under a short JSON key from the companion.
 */
package com.velsavio.baconandroidsdk.internal.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UpdateTCFConsentRequest(
    @SerialName(PLATFORM_KEY) val platform: Platform,
    @SerialName(DEVICE_ID_KEY) val deviceId: String,
    @SerialName(TCF_KEY) val tcfStr: String
) {
    companion object {
        const val PLATFORM_KEY = "plt"
        const val DEVICE_ID_KEY = "dev"
        const val TCF_KEY = "tcf"
    }
}
