/*
 * Serializes RegulationPolicyType as lowercase names through EnumSerializer, and decodes anything
 * it does not recognise as Unknown.
 */
package com.velsavio.baconandroidsdk.internal.json

import com.velsavio.baconandroidsdk.model.consent.RegulationPolicyType

internal class RegulationPolicyTypeSerializer :
    EnumSerializer<RegulationPolicyType>(
        RegulationPolicyType::class,
        RegulationPolicyType.Unknown,
        ::fromSerialName,
        ::toSerialName,
    ) {
    companion object {
        /**
         * Returns null rather than Unknown for any other input, including "unknown" itself, and
         * EnumSerializer then supplies Unknown. Matching is case-sensitive, so "GDPR" also ends up
         * as Unknown.
         */
        private fun fromSerialName(serialName: String): RegulationPolicyType? =
            when (serialName) {
                "gdpr" -> RegulationPolicyType.GDPR
                "ccpa" -> RegulationPolicyType.CCPA
                "ctdpa" -> RegulationPolicyType.CTDPA
                "cpa" -> RegulationPolicyType.CPA
                "optout" -> RegulationPolicyType.OPT_OUT
                else -> null
            }

        private fun toSerialName(value: RegulationPolicyType): String =
            when (value) {
                RegulationPolicyType.Unknown -> "unknown"
                RegulationPolicyType.GDPR -> "gdpr"
                RegulationPolicyType.CCPA -> "ccpa"
                RegulationPolicyType.CTDPA -> "ctdpa"
                RegulationPolicyType.CPA -> "cpa"
                // Writes "optout" with no underscore, which matches the decode branch, so the
                // value round-trips.
                RegulationPolicyType.OPT_OUT -> "optout"
            }
    }
}
