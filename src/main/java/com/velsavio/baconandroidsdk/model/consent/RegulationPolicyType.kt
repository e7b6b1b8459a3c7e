/*
 * Serialized through RegulationPolicyTypeSerializer rather than by entry name; codes run from 0 to
 * 5, with Unknown at 0.
 */
package com.velsavio.baconandroidsdk.model.consent

import com.velsavio.baconandroidsdk.internal.json.RegulationPolicyTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = RegulationPolicyTypeSerializer::class)
enum class RegulationPolicyType(val code: Int) {
    Unknown(0),
    GDPR(1),
    CCPA(2),
    CTDPA(3),
    CPA(4),
    OPT_OUT(5)
}
