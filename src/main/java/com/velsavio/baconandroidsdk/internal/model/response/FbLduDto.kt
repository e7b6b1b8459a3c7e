/*
 * Carries a country code and a subdivision code as a JSON object and converts it into the
 * FacebookLDUData model.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import com.velsavio.baconandroidsdk.model.consent.FacebookLDUData
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Both fields are optional on input but always written on output.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
internal data class FbLduDto(
    @EncodeDefault
    @SerialName("country_code")
    val countryCode: String? = null,
    @EncodeDefault
    @SerialName("subdivision_code")
    val subdivisionCode: String? = null,
) {
    /**
     * Replaces a missing code with an empty string, so decoding {"country_code":"US"} and
     * converting gives subdivisionCode "" rather than null.
     */
    fun toFacebookLDUData(): FacebookLDUData =
        FacebookLDUData(
            countryCode = countryCode.orEmpty(),
            subdivisionCode = subdivisionCode.orEmpty(),
        )
}
