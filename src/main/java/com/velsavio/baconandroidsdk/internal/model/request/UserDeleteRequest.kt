/*
 * Serializable deletion request body holding the deletion type, the platform and an optional age
 * range, each under a key from the companion.
 */
package com.velsavio.baconandroidsdk.internal.model.request

import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, a null ageRange equals its default and is left out of the encoded
 * output.
 */
@Serializable
internal data class UserDeleteRequest(
    @SerialName(DELETION_TYPE_KEY)
    val deletionType: DeletionRequestType,
    @SerialName(PLATFORM_KEY)
    val platform: Platform,
    @SerialName(AGE_RANGE_KEY)
    val ageRange: UserDeleteAgeRange? = null
){
    companion object {
        const val DELETION_TYPE_KEY = "deletion_type"
        const val PLATFORM_KEY = "platform"
        const val AGE_RANGE_KEY = "age_range"
    }
}
