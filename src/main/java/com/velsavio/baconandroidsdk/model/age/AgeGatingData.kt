/*
 * Bundles an age assessment, feature restrictions and a gating flag into one serializable value,
 * with the under-consent flag derived from the assessment and the restrictions' region. Callers
 * that need that flag set must use withComputedUnderAgeOfConsent, because both constructors
 * default it to false.
 */
package com.velsavio.baconandroidsdk.model.age

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is experimental API; it forces both Boolean flags
 * into serialized output even when they hold their default values.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AgeGatingData(
    val assessment: AgeAssessment = AgeAssessment(),
    val featureRestrictions: FeatureRestrictionsData = FeatureRestrictionsData(),
    @EncodeDefault
    val isAgeGatingRequired: Boolean = true,
    /**
     * True when [assessment] indicates the user is below the age of consent for the region in
     * [featureRestrictions] (13 in the US, 18 in Brazil).
     * Derived from [withComputedUnderAgeOfConsent].
     */
    @EncodeDefault
    val underAgeOfConsent: Boolean = false
) {
    // Three-argument constructor that leaves underAgeOfConsent false.
    constructor(
        assessment: AgeAssessment,
        featureRestrictions: FeatureRestrictionsData,
        isAgeGatingRequired: Boolean,
    ) : this(assessment, featureRestrictions, isAgeGatingRequired, false)

    companion object {
        fun computeUnderAgeOfConsent(assessment: AgeAssessment, region: String): Boolean {
            // Withheld or unverified assessments are never flagged as under age.
            if (
                assessment.accessStatus == AgeAssessmentAccessStatus.NOT_SHARED ||
                assessment.accessStatus == AgeAssessmentAccessStatus.VERIFICATION_REQUIRED
            ) {
                return false
            }
            val hasServerAge = assessment.status != AgeUserStatus.UNKNOWN ||
                assessment.ageLower != null || assessment.ageUpper != null
            // With UNKNOWN status and no age bounds there is nothing to judge, so the result is
            // false.
            if (!hasServerAge) return false

            val normalizedRegion = region.trim().uppercase()
            // Only Brazil and US regions map to a threshold; any other or blank region returns
            // false. For example, " us-ca" normalizes to "US-CA" and gets 13.
            val ageOfConsent = when {
                normalizedRegion == "BR" || normalizedRegion.startsWith("BR-") -> 18
                normalizedRegion == "US" || normalizedRegion.startsWith("US-") -> 13
                else -> return false
            }

            // An upper bound decides when present: ageUpper 17 in BR gives 17 < 18, so true. The
            // lower bound is used only when there is no upper bound.
            val upperBelow = assessment.ageUpper != null && assessment.ageUpper < ageOfConsent
            val lowerOnlyBelow = assessment.ageUpper == null &&
                assessment.ageLower != null &&
                assessment.ageLower < ageOfConsent
            val statusBelowConsent = when (assessment.status) {
                AgeUserStatus.UNDER_13 -> true
                // SUPERVISED counts as below consent only where the threshold is 18, so it does in
                // BR but not in US.
                AgeUserStatus.SUPERVISED -> ageOfConsent >= 18
                AgeUserStatus.VERIFIED, AgeUserStatus.UNKNOWN -> false
            }

            // Status is consulted only when both bounds are null, so known bounds override status.
            return upperBelow ||
                lowerOnlyBelow ||
                (assessment.ageUpper == null && assessment.ageLower == null && statusBelowConsent)
        }

        fun withComputedUnderAgeOfConsent(
            assessment: AgeAssessment,
            featureRestrictions: FeatureRestrictionsData,
            isAgeGatingRequired: Boolean,
        ): AgeGatingData = AgeGatingData(
            assessment = assessment,
            featureRestrictions = featureRestrictions,
            isAgeGatingRequired = isAgeGatingRequired,
            underAgeOfConsent = computeUnderAgeOfConsent(assessment, featureRestrictions.region),
        )
    }
}
