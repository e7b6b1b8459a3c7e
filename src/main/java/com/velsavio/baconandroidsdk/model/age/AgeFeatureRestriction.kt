package com.velsavio.baconandroidsdk.model.age

import kotlinx.serialization.Serializable

/**
 * Feature-specific age restriction
 */
@Serializable
data class AgeFeatureRestriction(
    val featureId: String,
    /**
     * Minimum age required for this feature
     */
    val minimumAge: Int? = null,
    /**
     * Date cutoff for account creation
     */
    val accountDateAfterString: String? = null
)
