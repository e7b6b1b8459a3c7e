/*
 * Models one consent record as a serializable data class that pairs a required consent type with
 * defaulted popup, regulation, behaviour, user decision and mode settings, and extends
 * BaseDataDateExpiryValidation.
 */
package com.velsavio.baconandroidsdk.model.consent

import com.velsavio.baconandroidsdk.model.validation.BaseDataDateExpiryValidation
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed for EncodeDefault, which makes each defaulted field serialize even while it
 * holds its default; JvmOverloads lets Java callers pass only consentType or a leading subset of
 * arguments.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class Consent @JvmOverloads constructor(
    val consentType: ConsentType,
    @EncodeDefault val popupType: ConsentPopupType = ConsentPopupType.Unknown,
    @EncodeDefault val regulationPolicy: RegulationPolicyType = RegulationPolicyType.Unknown,
    @EncodeDefault val behaviour: ConsentFormBehaviourType = ConsentFormBehaviourType.ALWAYS_YES,
    @EncodeDefault var userConsent: UserConsent = UserConsent.UNKNOWN,
    @EncodeDefault var boolConsent: Boolean = false,
    @EncodeDefault var readOnly: Boolean = false,
    @EncodeDefault var consentMode: ConsentMode = ConsentMode(),
    @EncodeDefault var tcfString: String = ""
): BaseDataDateExpiryValidation()
