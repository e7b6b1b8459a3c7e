/*
 * Serializable holder pairing AgeFeatureRestriction entries with a region; both fields take their
 * defaults when absent from input.
 */
package com.velsavio.baconandroidsdk.model.age

import com.velsavio.baconandroidsdk.model.validation.BaseDataDateExpiryValidation
import kotlinx.serialization.Serializable

@Serializable
data class FeatureRestrictionsData(
    val restrictions: List<AgeFeatureRestriction> = emptyList(),
    val region: String = ""
) : BaseDataDateExpiryValidation()
