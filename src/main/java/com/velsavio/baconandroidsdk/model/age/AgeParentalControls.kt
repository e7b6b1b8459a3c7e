package com.velsavio.baconandroidsdk.model.age

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Parental-control flags that may accompany an age assessment.
 *
 * All fields are optional — missing flags default to false.
 * Both flags are always written when serializing, even when they hold the default.
 * [isEmpty] is true when neither flag is active.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AgeParentalControls(
    /**
     * Whether communication limits apply to the user.
     */
    @JvmField
    @EncodeDefault
    val communicationLimits: Boolean = false,

    /**
     * Whether a significant app change requires approval.
     */
    @JvmField
    @EncodeDefault
    val significantAppChangeApprovalRequired: Boolean = false
) {
    /** True when neither flag is set. */
    fun isEmpty(): Boolean = !communicationLimits && !significantAppChangeApprovalRequired
}
