package com.velsavio.baconandroidsdk.internal.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Supported platform types, serialized by their lowercase names
 */
@Serializable
enum class Platform(val stringValue: String) {
    @SerialName(ANDROID)
    Android(ANDROID),
    @SerialName(IOS)
    iOS(IOS)
}
