package com.velsavio.baconandroidsdk.model.age

import kotlinx.serialization.Serializable

/**
 * The user's age as assessed: a status, optional bounds, where it came from and what the store
 * shared. With no arguments it is an unknown age from no source.
 */
@Serializable
data class AgeAssessment(
    val status: AgeUserStatus = AgeUserStatus.UNKNOWN,
    val ageLower: Int? = null,
    val ageUpper: Int? = null,
    val source: AgeSource = AgeSource.BACKEND,
    val parentalControls: AgeParentalControls = AgeParentalControls(),
    val accessStatus: AgeAssessmentAccessStatus = AgeAssessmentAccessStatus.UNKNOWN,
    val ageRangeSource: AgeRangeSource = AgeRangeSource.UNKNOWN,
    val significantChangeStatus: AgeSignificantChangeStatus = AgeSignificantChangeStatus.UNKNOWN,
    val significantChangeApprovalDate: String? = null,
    val installId: String? = null
)
