/*
 * Decoded response carrying country policies, consents, cache TTL and popup type, with snake_case
 * keys mapped by SerialName.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import com.velsavio.baconandroidsdk.model.consent.ConsentPopupType
import com.velsavio.baconandroidsdk.model.consent.RegulationPolicyType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only fb_ldu has a default, so it may be absent and becomes null; every other key is required to
 * decode.
 */
@Serializable
internal data class RootV4Dto(
    @SerialName("country_dp_policies") val countryPolicies: Collection<RegulationPolicyType>,
    val consents: Collection<ConsentV2Dto>,
    @SerialName("fb_ldu") val facebookLdu: FbLduDto? = null,
    @SerialName("cache_ttl") val cacheTtl: Float,
    @SerialName("consent_popup") val consentPopup: ConsentPopupType
) {

}
