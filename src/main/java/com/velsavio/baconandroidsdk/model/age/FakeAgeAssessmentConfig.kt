/*
 * Describes a fake age-assessment result: user status, optional age bounds, access and source
 * values, significant-change data, an install id, and a flag to simulate a network error.
 */
package com.velsavio.baconandroidsdk.model.age

data class FakeAgeAssessmentConfig(
    val userStatus: AgeUserStatus = AgeUserStatus.VERIFIED,
    val ageLower: Int? = null,
    val ageUpper: Int? = null,
    val accessStatus: AgeAssessmentAccessStatus = AgeAssessmentAccessStatus.SHARED,
    val ageRangeSource: AgeRangeSource = AgeRangeSource.UNKNOWN,
    val significantChangeStatus: AgeSignificantChangeStatus = AgeSignificantChangeStatus.UNKNOWN,
    val significantChangeApprovalDate: String? = null,
    val installId: String? = null,
    val simulateNetworkError: Boolean = false
) {
    constructor(
        userStatus: AgeUserStatus,
        ageLower: Int?,
        ageUpper: Int?,
        simulateNetworkError: Boolean
    ) : this(
        userStatus = userStatus,
        ageLower = ageLower,
        ageUpper = ageUpper,
        accessStatus = AgeAssessmentAccessStatus.SHARED,
        ageRangeSource = AgeRangeSource.UNKNOWN,
        significantChangeStatus = AgeSignificantChangeStatus.UNKNOWN,
        significantChangeApprovalDate = null,
        installId = null,
        simulateNetworkError = simulateNetworkError
    )
}
