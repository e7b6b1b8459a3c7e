/*
 * Decides from an AgeGatingData whether a user clears the age bar for their region, and which
 * under-age range applies to a deletion request. Both paths first require that the assessment came
 * from Google Play age signals with access shared. The region is then trimmed and upper-cased, and
 * the code branches on Brazil (limit 18) or the US (limit 13). Any other region gives false or
 * null. The object keeps no state.
 */
package com.velsavio.baconandroidsdk.internal.forget

import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.model.age.AgeAssessment
import com.velsavio.baconandroidsdk.model.age.AgeAssessmentAccessStatus
import com.velsavio.baconandroidsdk.model.age.AgeGatingData
import com.velsavio.baconandroidsdk.model.age.AgeSource
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus
import java.util.Locale

internal object AgeRestrictionChecker {
    private const val US_REGION_CODE = "US"
    private const val BRAZIL_REGION_CODE = "BR"
    private const val CHILD_AGE_LIMIT = 13
    private const val ADULT_AGE_LIMIT = 18

    /**
     * In Brazil only VERIFIED or a lower bound of at least 18 passes, so ageLower 16 fails there
     * but passes in the US.
     */
    fun meetsAgeRequirement(ageGatingData: AgeGatingData): Boolean {
        if (!isAgeSignalsShared(ageGatingData.assessment)) {
            return false
        }

        val region = normalizeRegion(ageGatingData.featureRestrictions.region)
        return when {
            // A missing lower bound counts as 0, so an UNDER_13 or unknown status with no bounds
            // fails.
            isBrazilRegion(region) -> isAdultVerified(ageGatingData.assessment)
            isUsRegion(region) -> isAtLeast13Verified(ageGatingData.assessment)
            else -> false
        }
    }

    /**
     * A user can both fail meetsAgeRequirement and get null here, for example when the status is
     * unknown and neither bound is set.
     */
    fun resolveRestriction(ageGatingData: AgeGatingData?): UserDeleteAgeRange? {
        ageGatingData ?: return null
        if (!isAgeSignalsShared(ageGatingData.assessment)) {
            return null
        }

        val region = normalizeRegion(ageGatingData.featureRestrictions.region)
        return when {
            isBrazilRegion(region) && isUnder18Assessment(ageGatingData.assessment) -> UserDeleteAgeRange.Under18
            isUsRegion(region) && isUnder13Assessment(ageGatingData.assessment) -> UserDeleteAgeRange.Under13
            else -> null
        }
    }

    fun hasRestriction(ageGatingData: AgeGatingData): Boolean =
        resolveRestriction(ageGatingData) != null

    private fun isAdultVerified(assessment: AgeAssessment): Boolean =
        assessment.status == AgeUserStatus.VERIFIED ||
            (assessment.ageLower?: 0) >= ADULT_AGE_LIMIT

    private fun isAtLeast13Verified(assessment: AgeAssessment): Boolean =
        assessment.status == AgeUserStatus.VERIFIED ||
            assessment.status == AgeUserStatus.SUPERVISED ||
            (assessment.ageLower?: 0) >= CHILD_AGE_LIMIT

    /**
     * A missing upper bound counts as unbounded, so an upper bound of 12 means Under13 but no
     * bound means no restriction.
     */
    private fun isUnder13Assessment(assessment: AgeAssessment): Boolean =
        assessment.status == AgeUserStatus.UNDER_13 ||
            (assessment.ageUpper?: Int.MAX_VALUE) < CHILD_AGE_LIMIT

    /**
     * SUPERVISED counts as under 18 here, though it passes the US check for 13 and over.
     */
    private fun isUnder18Assessment(assessment: AgeAssessment): Boolean =
        assessment.status == AgeUserStatus.UNDER_13 ||
            assessment.status == AgeUserStatus.SUPERVISED ||
            (assessment.ageUpper?: Int.MAX_VALUE) < ADULT_AGE_LIMIT

    /**
     * An input of " us-ca " becomes "US-CA", which isUsRegion accepts through the "US-" prefix;
     * Locale.ROOT keeps the casing the same on every device locale.
     */
    private fun normalizeRegion(region: String): String =
        region.trim().uppercase(Locale.ROOT)

    private fun isAgeSignalsShared(
        assessment: AgeAssessment,
    ): Boolean =
        assessment.source == AgeSource.GOOGLE_PLAY_AGE_SIGNALS &&
            assessment.accessStatus != AgeAssessmentAccessStatus.NOT_SHARED &&
            assessment.accessStatus != AgeAssessmentAccessStatus.VERIFICATION_REQUIRED

    private fun isUsRegion(region: String): Boolean =
        region == US_REGION_CODE || region.startsWith("$US_REGION_CODE-")

    private fun isBrazilRegion(region: String): Boolean =
        region == BRAZIL_REGION_CODE || region.startsWith("$BRAZIL_REGION_CODE-")
}
