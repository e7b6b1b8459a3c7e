/*
 * Serializable pair of country and subdivision codes, both empty by default and always encoded,
 * with a custom text form.
 */
package com.velsavio.baconandroidsdk.model.consent

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FacebookLDUData @JvmOverloads constructor(
    // Always serialized, even when left at the default
    @JvmField
    @EncodeDefault
    val countryCode: String = "",
    @JvmField
    @EncodeDefault
    val subdivisionCode: String = ""
) {
    /**
     * Labels the second code subDivCode, which differs from its property name.
     */
    override fun toString(): String {
        return "{countryCode: $countryCode, subDivCode: $subdivisionCode}"
    }
}
