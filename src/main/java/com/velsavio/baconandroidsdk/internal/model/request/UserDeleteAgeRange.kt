/*
 * Age bands for deletion requests; each entry's JSON name and serverValue come from one private
 * constant, so they always match.
 */
package com.velsavio.baconandroidsdk.internal.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

private const val UNDER_13_VALUE = "under_13"
private const val UNDER_18_VALUE = "under_18"

@Serializable
internal enum class UserDeleteAgeRange(val serverValue: String) {
    @SerialName(UNDER_13_VALUE)
    Under13(UNDER_13_VALUE),

    @SerialName(UNDER_18_VALUE)
    Under18(UNDER_18_VALUE)
}
