/*
 * Bridges native code and BaconSDK for consent, age gating, feature restrictions and user
 * deletion. Native code calls the @JvmStatic entry points with plain ints, strings and nullable
 * boxed values; the deserialize helpers rebuild SDK config objects and enums from those, and the
 * call is forwarded to BaconSDK. Results come back through the listener objects registered by
 * setupConsent, setupAgeGating, setupFeatureRestrictions and setupUserDeletion. The serialize
 * helpers flatten each SDK result into primitives and forward it to the matching external
 * function. In those results, booleans become 1 or 0, absent numbers become -1 and absent strings
 * become "".
 */
package com.velsavio.baconcppwrapper

import android.app.Activity
import com.velsavio.baconandroidsdk.BaconSDK
import com.velsavio.baconandroidsdk.api.AgeGatingListener
import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener
import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeAssessmentAccessStatus
import com.velsavio.baconandroidsdk.model.age.AgeFeatureRestriction
import com.velsavio.baconandroidsdk.model.age.AgeGatingData
import com.velsavio.baconandroidsdk.model.age.AgeRangeSource
import com.velsavio.baconandroidsdk.model.age.AgeSignificantChangeStatus
import com.velsavio.baconandroidsdk.model.age.AgeSource
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus
import com.velsavio.baconandroidsdk.model.age.FakeAgeAssessmentConfig
import com.velsavio.baconandroidsdk.model.age.FeatureRestrictionsData
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import com.velsavio.baconandroidsdk.model.config.CmpConfig
import com.velsavio.baconandroidsdk.model.config.CmpType
import com.velsavio.baconandroidsdk.model.config.HashingAlgorithm
import com.velsavio.baconandroidsdk.model.config.OfflineTokenGeneratorConfig
import com.velsavio.baconandroidsdk.model.config.TokenConfig
import com.velsavio.baconandroidsdk.model.config.TokenSource
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentFormBehaviourType
import com.velsavio.baconandroidsdk.model.consent.ConsentMode
import com.velsavio.baconandroidsdk.model.consent.ConsentPopupType
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.consent.RegulationPolicyType
import com.velsavio.baconandroidsdk.model.consent.UMPDebugGeography
import com.velsavio.baconandroidsdk.model.consent.UserConsent
import com.velsavio.baconandroidsdk.model.forget.DeletionType
import com.velsavio.baconandroidsdk.model.forget.ForgetUserResult
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus

/**
 * Stateless singleton, so every entry point is a static JNI target and all listeners are created
 * fresh on each setup call; calling a setup method again hands the SDK a new listener object.
 */
object BaconWrapper {
    /**
     * The enum-to-int helpers here and below send each enum's own code property, so native code
     * must use the same numbering as the SDK's code values rather than ordinal positions.
     */
    private fun serializeUserConsent(userConsent: UserConsent): Int {
        return userConsent.code
    }

    private fun serializeRegulationPolicyType(regulationPolicyType: RegulationPolicyType): Int {
        return regulationPolicyType.code
    }

    private fun serializeConsentFormBehaviourType(consentFormBehaviourType: ConsentFormBehaviourType): Int {
        return consentFormBehaviourType.code
    }

    private fun serializeConsentPopupType(consentPopupType: ConsentPopupType): Int {
        return consentPopupType.code
    }

    private fun serializeConsentType(consentType: ConsentType): Int {
        return consentType.code
    }

    /**
     * Packs one consent record into a fixed seven-int layout: type, popup, regulation policy,
     * behaviour, user consent, boolConsent as 1/0, readOnly as 1/0. Native code reads these by
     * position, so the order here and in the returned array must stay in step with the native
     * reader.
     */
    private fun serializeConsent(consent: Consent): Array<Int> {
        val consentType = serializeConsentType(consent.consentType)
        val popupType = serializeConsentPopupType(consent.popupType)
        val regulationPolicy = serializeRegulationPolicyType(consent.regulationPolicy)
        val behaviour = serializeConsentFormBehaviourType(consent.behaviour)
        val userConsent = serializeUserConsent(consent.userConsent)
        val boolConsent = serializeBoolean(consent.boolConsent)
        val readOnly = serializeBoolean(consent.readOnly)

        return arrayOf(
            consentType,
            popupType,
            regulationPolicy,
            behaviour,
            userConsent,
            boolConsent,
            readOnly
        )
    }

    /**
     * Always yields a seven-int array: when the data has no entry for the requested type, a
     * default Consent(consentType) is serialized instead, so native code never has to handle an
     * absent consent.
     */
    private fun serializeConsent(consentType: ConsentType, consentData: ConsentData): Array<Int>{
        val consent = consentData.consents[consentType] ?: Consent(consentType)
        return serializeConsent(consent)
    }

    /**
     * Consent mode is taken only from the TargetedAds entry, falling back to a default
     * ConsentMode() when that entry is absent; the four fixed string keys map to 1 or 0, and
     * native code looks values up by these exact key names.
     */
    private fun serializeConsentMode(consentData: ConsentData): Map<String, Int>{
        val consentMode = consentData.consents[ConsentType.TargetedAds]?.consentMode ?: ConsentMode()
        return mapOf(
            "analyticsStorage" to serializeBoolean(consentMode.analyticsStorage),
            "adStorage" to serializeBoolean(consentMode.adStorage),
            "adUserData" to serializeBoolean(consentMode.adUserData),
            "adPersonalization" to serializeBoolean(consentMode.adPersonalization ) )
    }

    /**
     * The TCF string also comes only from the TargetedAds entry; an absent entry or an absent
     * string both arrive as an empty string.
     */
    private fun serializeTCFStr(consentData: ConsentData): String{
        return consentData.consents[ConsentType.TargetedAds]?.tcfString ?: ""
    }

    /**
     * The country code and the subdivision code each fall back to "" when facebookLDUData is null,
     * so native code sees empty strings rather than null.
     */
    private fun serializeFbLduCountryCode(consentData: ConsentData): String {
        return consentData.facebookLDUData?.countryCode ?: ""
    }

    private fun serializeFbLduSubDivisionCode(consentData: ConsentData): String {
        return consentData.facebookLDUData?.subdivisionCode ?: ""
    }

    private fun serializeAgeUserStatus(status: AgeUserStatus): Int = status.code

    private fun serializeAgeSource(source: AgeSource): Int = source.code

    private fun serializeForgetUserResult(result: ForgetUserResult): Int {
        return result.code
    }

    /**
     * Turns a failure into two strings so it fits a single String array; for example, code 42 with
     * message "timeout" becomes ["42", "timeout"].
     */
    private fun serializeFailure(failure: Failure): Array<String>{
        return arrayOf(failure.code.toString(), failure.message)
    }

    /**
     * Produces a mixed array in the order state (Int), deadline, deletion type (Int, -1 when
     * absent), age range (String, "" when absent), platform (String, "" when absent). The listener
     * callbacks cast each slot by index, so reordering or retyping a slot here makes those casts
     * throw.
     */
    private fun serializeForgetUserStatus(status: ForgetUserStatus): Array<Any?> {
        val state = status.state.code
        val deadline = status.deadlineEpochSeconds
        val type: Int = status.deletionType?.code ?: -1
        val ageRange = status.ageRange ?: ""
        val platform = status.platform ?: ""

        return arrayOf(state, deadline, type, ageRange, platform)
    }

    /**
     * Searches the geography entries by their umpValue rather than by a code property, returning
     * null when nothing matches so the caller can ignore unknown values.
     */
    private fun deserializeUMPDebugRegion( umpGeographyValue: Int): UMPDebugGeography?{
        return UMPDebugGeography.entries.find { it.umpValue == umpGeographyValue }
    }

    private fun deserializeConsentType( consentTypeCode: Int ): ConsentType {
        return ConsentType.fromCode( consentTypeCode )
    }

    private fun deserializeTokenSource( tokenSource: Int ): TokenSource {
        return TokenSource.fromCode( tokenSource )
    }

    private fun deserializeHashingAlgorithm( hashingAlgorithm: Int ): HashingAlgorithm {
        return HashingAlgorithm.fromCode( hashingAlgorithm )
    }

    private fun deserializeCmpType( cmpType: Int ): CmpType {
        return CmpType.fromCode( cmpType )
    }

    private fun deserializeDeletionType( deletionType: Int): DeletionType{
        return DeletionType.fromCode( deletionType )
    }

    /**
     * Null key or game id never reach this point, because deserializeTokenConfig replaces them
     * with "". The hashing algorithm is translated only when it is supplied, otherwise null is
     * passed on.
     */
    private fun deserializeOfflineTokenGeneratorConfig(
        offlineTokenKey: String,
        offlineGameId: String,
        userDateOfBirthEpochSecs: Long?,
        offlineTokenExpirationTimeSecs: Long?,
        hashingAlgorithm: Int?,
    ): OfflineTokenGeneratorConfig {
        return OfflineTokenGeneratorConfig(
            offlineTokenKey,
            offlineGameId,
            userDateOfBirthEpochSecs,
            offlineTokenExpirationTimeSecs,
            hashingAlgorithm?.let { algorithm -> deserializeHashingAlgorithm( algorithm ) },
        )
    }

    /**
     * The when is the return expression, so its two branches must cover every TokenSource value.
     * EXTERNAL builds a config from the user token alone, turning a null token into "", and
     * ignores all offline arguments. AUTO_GENERATED passes a null user token and builds an offline
     * generator config, with null key or game id replaced by "".
     */
    private fun deserializeTokenConfig(
        tokenSource: Int,
        userToken: String?,
        offlineTokenKey: String?,
        offlineGameId: String?,
        userDateOfBirthEpochSecs: Long?,
        offlineTokenExpirationTimeSecs: Long?,
        hashingAlgorithm: Int?,
    ): TokenConfig {
        return when ( val deserializedTokenSource = deserializeTokenSource( tokenSource ) ) {
            TokenSource.EXTERNAL -> TokenConfig(
                deserializedTokenSource,
                userToken = userToken ?: "",
            )
            TokenSource.AUTO_GENERATED -> TokenConfig(
                deserializedTokenSource,
                null,
                deserializeOfflineTokenGeneratorConfig(
                    offlineTokenKey = offlineTokenKey ?: "",
                    offlineGameId = offlineGameId ?: "",
                    userDateOfBirthEpochSecs,
                    offlineTokenExpirationTimeSecs,
                    hashingAlgorithm,
                ),
            )
        }
    }

    /**
     * Passes the optional country, platform-data flag and timeout through unchanged, nulls
     * included, so any defaulting of those happens inside ApiConfig or the SDK.
     */
    private fun deserializeApiConfig(
        endpointUrl: String,
        country: String?,
        includePlatformData: Boolean?,
        fetchTimeoutSeconds: Int?,
    ): ApiConfig {
        return ApiConfig(
            endpointUrl,
            country,
            includePlatformData,
            fetchTimeoutSeconds,
        )
    }

    private fun deserializeCmpConfig(
        cmpType: Int,
        underAgeOfConsent: Boolean,
    ): CmpConfig {
        return CmpConfig(
            deserializeCmpType( cmpType ),
            underAgeOfConsent,
        )
    }

    /**
     * Entry point that initialises consent: it builds the token, API and CMP configs from
     * primitive arguments and registers a listener whose callbacks forward every consent event to
     * the external functions below.
     */
    @JvmStatic
    fun setupConsent(
        activity: Activity,
        userId: String,
        tokenSource: Int,
        userToken: String?,
        offlineTokenKey: String?,
        offlineGameId: String?,
        userDateOfBirthEpochSecs: Long?,
        offlineTokenExpirationTimeSecs: Long?,
        hashingAlgorithm: Int?,
        endpointUrl: String,
        country: String?,
        includePlatformData: Boolean?,
        fetchTimeoutSeconds: Int?,
        cmpType: Int,
        underAgeOfConsent: Boolean,
    ) {
        // Only tokenConfig is passed by name; the API config, CMP config and listener rely on
        // their position, so the SDK's parameter order after tokenConfig must match this order.
        BaconSDK.setupConsent(
            activity,
            userId,
            tokenConfig = deserializeTokenConfig(
                tokenSource,
                userToken,
                offlineTokenKey,
                offlineGameId,
                userDateOfBirthEpochSecs,
                offlineTokenExpirationTimeSecs,
                hashingAlgorithm,
            ),
            deserializeApiConfig(
                endpointUrl,
                country,
                includePlatformData,
                fetchTimeoutSeconds,
            ),
            deserializeCmpConfig(
                cmpType,
                underAgeOfConsent,
            ),
            object: ConsentListener{
                // Inside this listener, onSetupSuccess with eight arguments resolves to the
                // object's external function, not to this override. Every consent success payload
                // has the same shape: the TargetedAds consent array, its consent mode and TCF
                // string, the PrivacyPolicy consent array, then the LDU country and subdivision
                // codes and the two epoch-day values.
                override fun onSetupSuccess(consentData: ConsentData) {
                    onSetupSuccess(
                        serializeConsent(ConsentType.TargetedAds, consentData),
                        serializeConsentMode(consentData),
                        serializeTCFStr(consentData),
                        serializeConsent(ConsentType.PrivacyPolicy, consentData),
                        serializeFbLduCountryCode(consentData),
                        serializeFbLduSubDivisionCode(consentData),
                        consentData.ttlEpochDays,
                        consentData.dateCachedEpochDays
                    )
                }

                // Failure objects are split into the numeric code and the message because the
                // native signatures take an Int and a String rather than an object.
                override fun onSetupFailure(failure: Failure) {
                    onSetupFailure(failure.code, failure.message)
                }

                override fun onSetUserAnswerFailure(failure: Failure) {
                    onSetUserAnswerFailure(failure.code, failure.message)
                }

                // Prefixes the standard consent payload with the code of the consent type whose
                // form was handled, so native code knows which form completed.
                override fun onShowConsentFormIfRequiredSuccess(consentType:ConsentType,consentData:ConsentData){
                    onShowConsentFormIfRequiredSuccess(
                        serializeConsentType(consentType),
                        serializeConsent(ConsentType.TargetedAds, consentData),
                        serializeConsentMode(consentData),
                        serializeTCFStr(consentData),
                        serializeConsent(ConsentType.PrivacyPolicy, consentData),
                        serializeFbLduCountryCode(consentData),
                        serializeFbLduSubDivisionCode(consentData),
                        consentData.ttlEpochDays,
                        consentData.dateCachedEpochDays
                    )
                }

                // On failure the full consent payload is still sent, followed by the error code
                // and message, so native code can use the current consent state even though the
                // form failed.
                override fun onShowConsentFormIfRequiredFailure(
                    consentType:ConsentType,
                    consentData:ConsentData,
                    failure:Failure
                ){
                    onShowConsentFormIfRequiredFailure(
                        serializeConsentType(consentType),
                        serializeConsent(ConsentType.TargetedAds, consentData),
                        serializeConsentMode(consentData),
                        serializeTCFStr(consentData),
                        serializeConsent(ConsentType.PrivacyPolicy, consentData),
                        serializeFbLduCountryCode(consentData),
                        serializeFbLduSubDivisionCode(consentData),
                        consentData.ttlEpochDays,
                        consentData.dateCachedEpochDays,
                        failure.code,
                        failure.message
                    )
                }

                // Sends only the consent type code, with no consent data, when showing the form is
                // left to the native side.
                override fun onShowConsentFormIfRequiredExternally(consentType: ConsentType){
                    onShowConsentFormIfRequiredExternally(
                        serializeConsentType(consentType)
                    )
                }

                // Has the same payload layout as onShowConsentFormIfRequiredSuccess: a type code
                // followed by the standard consent payload.
                override fun onManageConsentFormSuccess(consentType:ConsentType, consentData:ConsentData){
                    onManageConsentFormSuccess(
                        serializeConsentType(consentType),
                        serializeConsent(ConsentType.TargetedAds, consentData),
                        serializeConsentMode(consentData),
                        serializeTCFStr(consentData),
                        serializeConsent(ConsentType.PrivacyPolicy, consentData),
                        serializeFbLduCountryCode(consentData),
                        serializeFbLduSubDivisionCode(consentData),
                        consentData.ttlEpochDays,
                        consentData.dateCachedEpochDays
                    )
                }

                // Mirrors onShowConsentFormIfRequiredFailure: the type code, then the consent
                // payload, then the error code and message last.
                override fun onManageConsentFormFailure(
                    consentType : ConsentType,
                    consentData : ConsentData,
                    failure : Failure
                ){
                    onManageConsentFormFailure(
                        serializeConsentType(consentType),
                        serializeConsent(ConsentType.TargetedAds, consentData),
                        serializeConsentMode(consentData),
                        serializeTCFStr(consentData),
                        serializeConsent(ConsentType.PrivacyPolicy, consentData),
                        serializeFbLduCountryCode(consentData),
                        serializeFbLduSubDivisionCode(consentData),
                        consentData.ttlEpochDays,
                        consentData.dateCachedEpochDays,
                        failure.code,
                        failure.message
                    )
                }

                // Like onShowConsentFormIfRequiredExternally, this sends just the serialized
                // consent type.
                override fun onManageConsentFormExternally(consentType: ConsentType){
                    onManageConsentFormExternally(
                        serializeConsentType(consentType)
                    )
                }

                // Has no type code in front, because this callback answers a data request rather
                // than a specific form.
                override fun onConsentDataSuccess(consentData:ConsentData){
                    onConsentDataSuccess(
                        serializeConsent(ConsentType.TargetedAds, consentData),
                        serializeConsentMode(consentData),
                        serializeTCFStr(consentData),
                        serializeConsent(ConsentType.PrivacyPolicy, consentData),
                        serializeFbLduCountryCode(consentData),
                        serializeFbLduSubDivisionCode(consentData),
                        consentData.ttlEpochDays,
                        consentData.dateCachedEpochDays
                    )
                }
                // Forwards only the error code and message; no consent data accompanies this
                // failure.
                override fun onConsentDataFailure( failure:Failure ){
                    onConsentDataFailure(
                        failure.code,
                        failure.message
                    )
                }
            }
        )
    }

    /**
     * Replaces the API configuration on its own, using the same field mapping that setupConsent
     * uses.
     */
    @JvmStatic
    fun setApiConfig(activity: Activity, endpointUrl: String, country: String?, includePlatformData: Boolean?, fetchTimeoutSeconds: Int?){
        BaconSDK.setApiConfig(
            activity,
            deserializeApiConfig(
                endpointUrl,
                country,
                includePlatformData,
                fetchTimeoutSeconds,
            ),
        )
    }

    /**
     * Delegates to setApiConfig, so it configures the same SDK endpoint through an identical
     * BaconSDK.setApiConfig call.
     */
    @JvmStatic
    fun setAgeGatingApiConfig(activity: Activity, endpointUrl: String, country: String?, includePlatformData: Boolean?, fetchTimeoutSeconds: Int?) =
        setApiConfig(activity, endpointUrl, country, includePlatformData, fetchTimeoutSeconds)

    /**
     * Synchronous, unlike the listener-based methods: it builds a token config the same way
     * setupConsent does and returns the SDK's failure directly.
     */
    @JvmStatic
    fun setJwtToken(
        activity: Activity,
        userId: String,
        tokenSource: Int,
        userToken: String?,
        offlineTokenKey: String?,
        offlineGameId: String?,
        userDateOfBirthEpochSecs: Long?,
        offlineTokenExpirationTimeSecs: Long?,
        hashingAlgorithm: Int?,
    ): Array<String>? {
        val failure = BaconSDK.setJwtToken(
            activity,
            userId = userId,
            tokenConfig = deserializeTokenConfig(
                tokenSource,
                userToken,
                offlineTokenKey,
                offlineGameId,
                userDateOfBirthEpochSecs,
                offlineTokenExpirationTimeSecs,
                hashingAlgorithm,
            ),
        )
        // Returns null when the SDK reports no failure, otherwise a two-element [code as string,
        // message] array for the native caller.
        return failure?.let { serializeFailure(failure) }
    }

    @JvmStatic
    @JvmOverloads
    fun setupAgeGating(useExternalPopup: Boolean = false) {
        BaconSDK.setupAgeGating(
            object : AgeGatingListener {
                // The explicit BaconWrapper qualifier is needed because the external function has
                // the same name and no parameters; unqualified, the call would resolve to this
                // override and recurse forever.
                override fun onAgeGatingExternally() {
                    BaconWrapper.onAgeGatingExternally()
                }

                // The assessment is flattened into scalars: ageLower and ageUpper become -1 when
                // absent, and the approval date and install id become "" when absent. Restrictions
                // become three parallel arrays of equal length and order. For example,
                // restrictions (chat, 13, no date) and (shop, no age, some date) yield ids [chat,
                // shop], minimumAges [13, -1], and accountDates ["", that date].
                override fun onAgeGatingDataAvailable(data: AgeGatingData) {
                    val featureRestrictions = data.featureRestrictions
                    onAgeGatingDataAvailable(
                        serializeAgeUserStatus(data.assessment.status),
                        data.assessment.ageLower ?: -1,
                        data.assessment.ageUpper ?: -1,
                        serializeAgeSource(data.assessment.source),
                        data.assessment.accessStatus.code,
                        data.assessment.ageRangeSource.code,
                        data.assessment.significantChangeStatus.code,
                        data.assessment.significantChangeApprovalDate ?: "",
                        data.assessment.installId ?: "",
                        data.assessment.parentalControls.communicationLimits,
                        data.assessment.parentalControls.significantAppChangeApprovalRequired,
                        featureRestrictions.restrictions.map { it.featureId }.toTypedArray(),
                        featureRestrictions.restrictions.map { it.minimumAge ?: -1 }.toIntArray(),
                        featureRestrictions.restrictions.map { it.accountDateAfterString ?: "" }.toTypedArray(),
                        featureRestrictions.region,
                        featureRestrictions.ttlEpochDays,
                        featureRestrictions.dateCachedEpochDays,
                        featureRestrictions.disableExpiryValidation,
                        data.isAgeGatingRequired,
                        data.underAgeOfConsent
                    )
                }

                // Recoverable and non-recoverable assessment failures go to separate external
                // functions, so native code can tell them apart only by which one is invoked.
                override fun onAgeAssessmentFailed(failure : Failure) {
                    onAgeAssessmentFailed(failure.code, failure.message)
                }

                override fun onAgeAssessmentRecoverableFailure(failure : Failure) {
                    onAgeAssessmentRecoverableFailure(failure.code, failure.message)
                }

                override fun onSetUserAgeAnswerFailure(failure : Failure) {
                    onSetUserAgeAnswerFailure(failure.code, failure.message)
                }

                // Uses exactly the same 20-argument layout as onAgeGatingDataAvailable; a change
                // to one argument list must be copied to the other and to both external
                // declarations.
                override fun onUserMustBeBlockedDueToAge(data: AgeGatingData) {
                    val featureRestrictions = data.featureRestrictions
                    onUserMustBeBlockedDueToAge(
                        serializeAgeUserStatus(data.assessment.status),
                        data.assessment.ageLower ?: -1,
                        data.assessment.ageUpper ?: -1,
                        serializeAgeSource(data.assessment.source),
                        data.assessment.accessStatus.code,
                        data.assessment.ageRangeSource.code,
                        data.assessment.significantChangeStatus.code,
                        data.assessment.significantChangeApprovalDate ?: "",
                        data.assessment.installId ?: "",
                        data.assessment.parentalControls.communicationLimits,
                        data.assessment.parentalControls.significantAppChangeApprovalRequired,
                        featureRestrictions.restrictions.map { it.featureId }.toTypedArray(),
                        featureRestrictions.restrictions.map { it.minimumAge ?: -1 }.toIntArray(),
                        featureRestrictions.restrictions.map { it.accountDateAfterString ?: "" }.toTypedArray(),
                        featureRestrictions.region,
                        featureRestrictions.ttlEpochDays,
                        featureRestrictions.dateCachedEpochDays,
                        featureRestrictions.disableExpiryValidation,
                        data.isAgeGatingRequired,
                        data.underAgeOfConsent
                    )
                }
            },
            useExternalPopup = useExternalPopup,
        )
    }

    /**
     * Registers a listener that delivers only the restrictions part of age gating, using the same
     * parallel-array encoding: -1 for no minimum age and "" for no account date.
     */
    @JvmStatic
    fun setupFeatureRestrictions() {
        BaconSDK.setupFeatureRestrictions(
            object : FeatureRestrictionsListener {
                // The argument order here must match the external onFeatureRestrictionsAvailable
                // declaration: ids, minimum ages, account dates, region, ttl, cache day, expiry
                // flag.
                override fun onFeatureRestrictionsAvailable(data: FeatureRestrictionsData) {
                    onFeatureRestrictionsAvailable(
                        data.restrictions.map { it.featureId }.toTypedArray(),
                        data.restrictions.map { it.minimumAge ?: -1 }.toIntArray(),
                        data.restrictions.map { it.accountDateAfterString ?: "" }.toTypedArray(),
                        data.region,
                        data.ttlEpochDays,
                        data.dateCachedEpochDays,
                        data.disableExpiryValidation
                    )
                }

                override fun onFeatureRestrictionsFailed(failure : Failure) {
                    onFeatureRestrictionsFailed(failure.code, failure.message)
                }
            }
        )
    }

    /**
     * Registers the listener for every account-deletion outcome; forgetUser, fetchForgetStatus,
     * cancelForgetUser and showAccountDeletionFormIfRequired report their results through the
     * external functions this listener calls.
     */
    @JvmStatic
    fun setupUserDeletion(){
        BaconSDK.setupUserDeletion(
            object : UserDeletionListener {
                // The result enum is reduced to its code integer before it crosses to native code.
                override fun onForgetUserResultSuccess(result : ForgetUserResult) {
                    onForgetUserResultSuccess( serializeForgetUserResult(result) )
                }
                override fun onForgetUserResultFailure(failure : Failure) {
                    onForgetUserResultFailure(failure.code, failure.message )
                }

                // The casts unpack the array from serializeForgetUserStatus by position, so they
                // depend on its slot order and types.
                override fun onFetchForgetStatusScheduled(status: ForgetUserStatus) {
                    val serializedStatus = serializeForgetUserStatus(status)
                    onFetchForgetStatusScheduled(
                        serializedStatus[0] as Int,
                        serializedStatus[1] as Long,
                        serializedStatus[2] as Int,
                        serializedStatus[3] as String,
                        serializedStatus[4] as String
                    )
                }

                // Qualified with BaconWrapper for the same reason as onAgeGatingExternally: the
                // parameterless external function shares this override's name.
                override fun onFetchForgetStatusNotScheduled() {
                    BaconWrapper.onFetchForgetStatusNotScheduled()
                }

                override fun onFetchForgetStatusFailure(failure : Failure) {
                    onFetchForgetStatusFailure(failure.code, failure.message)
                }

                // Also qualified to avoid calling itself, since the override and the external
                // function have the same empty signature.
                override fun onCancelForgetUserResultSuccess() {
                    BaconWrapper.onCancelForgetUserResultSuccess()
                }

                override fun onCancelForgetUserResultFailure(failure : Failure) {
                    onCancelForgetUserResultFailure(failure.code, failure.message)
                }
                // A null status means no form was needed and is reported through the separate
                // NotRequired callback; a non-null status is unpacked like the other
                // deletion-status callbacks.
                override fun onShowAccountDeletionFormIfRequiredSuccess(status: ForgetUserStatus?) {
                    if (status == null) {
                        onShowAccountDeletionFormIfRequiredNotRequired()
                    } else {
                        val serializedStatus = serializeForgetUserStatus(status)
                        onShowAccountDeletionFormIfRequiredSuccess(
                            serializedStatus[0] as Int,
                            serializedStatus[1] as Long,
                            serializedStatus[2] as Int,
                            serializedStatus[3] as String,
                            serializedStatus[4] as String
                        )
                    }
                }

                override fun onShowAccountDeletionFormIfRequiredFailure(failure : Failure) {
                    onShowAccountDeletionFormIfRequiredFailure(failure.code, failure.message)
                }

                // Sends the same five-field status as the success path, but through the external
                // variant, when the form is to be shown on the native side.
                override fun onShowAccountDeletionFormIfRequiredExternally(status: ForgetUserStatus) {
                    val serializedStatus = serializeForgetUserStatus(status)
                    onShowAccountDeletionFormIfRequiredExternally(
                        serializedStatus[0] as Int,
                        serializedStatus[1] as Long,
                        serializedStatus[2] as Int,
                        serializedStatus[3] as String,
                        serializedStatus[4] as String
                    )
                }
            }
        )
    }

    @JvmStatic
    fun setAutoUnderageDeletion(enabled: Boolean){
        BaconSDK.setAutoUnderageDeletion(enabled)
    }

    /**
     * The deletion type arrives as the SDK's code integer and is converted with
     * DeletionType.fromCode before the call.
     */
    @JvmStatic
    fun forgetUser( deletionType: Int){
        BaconSDK.forgetUser( deserializeDeletionType( deletionType ) )
    }

    @JvmStatic
    fun fetchForgetStatus(){
        BaconSDK.fetchForgetStatus()
    }

    @JvmStatic
    fun cancelForgetUser(){
        BaconSDK.cancelForgetUser()
    }

    /**
     * The external flag is passed straight through to the SDK; the matching outcome comes back
     * through the setupUserDeletion listener.
     */
    @JvmStatic
    fun showAccountDeletionFormIfRequired(activity: Activity, external: Boolean){
        BaconSDK.showAccountDeletionFormIfRequired(activity, external)
    }

    @JvmStatic
    fun closeExternalAccountDeletionForm(){
        BaconSDK.closeExternalAccountDeletionForm()
    }

    @JvmStatic
    fun setUserAgeAnswer(age: Int){
        BaconSDK.setUserAgeAnswer(age)
    }

    /**
     * The consent type code is converted with ConsentType.fromCode; a failure to store the answer
     * is reported through onSetUserAnswerFailure of the setupConsent listener.
     */
    @JvmStatic
    fun setUserAnswer(consentType:Int, answer: Boolean){
        BaconSDK.setUserAnswer(deserializeConsentType(consentType), answer)
    }

    @JvmStatic
    fun showConsentFormIfRequired(consentType: Int, activity: Activity){
        BaconSDK.showConsentFormIfRequired( deserializeConsentType(consentType), activity )
    }

    @JvmStatic
    fun manageConsentForm(consentType: Int, activity: Activity){
        BaconSDK.manageConsentForm(deserializeConsentType(consentType), activity)
    }

    /**
     * Any return value of getConsentData is discarded here, so native code receives consent data
     * only through the onConsentData callbacks wired up in setupConsent.
     */
    @JvmStatic
    fun consentData(){
        BaconSDK.getConsentData()
    }

    @JvmStatic
    fun requestAgeAssessment(activity: Activity){
        BaconSDK.requestAgeAssessment(activity)
    }

    @JvmStatic
    fun getFeatureRestrictions(){
        BaconSDK.getFeatureRestrictions()
    }

    /**
     * The native String array is converted to a List because the SDK method takes a list.
     */
    @JvmStatic
    fun setTestDeviceAdvertisingIdentifiers(activity: Activity, deviceIdentifiers: Array<String>){
        BaconSDK.setTestDeviceAdvertisingIdentifiers(activity, deviceIdentifiers.toList())
    }

    @JvmStatic
    fun setTestDeviceGeography(activity: Activity, geography: Int){
        // Unknown geography values make the method return early, so no SDK call is made and the
        // previous test geography setting is left unchanged.
        val umpDebugGeography: UMPDebugGeography = deserializeUMPDebugRegion(geography) ?: return
        BaconSDK.setTestDeviceGeography(activity, umpDebugGeography)
    }

    /**
     * Both header values may be null; the Boolean result from the SDK is returned unchanged to the
     * native caller.
     */
    @JvmStatic
    fun setDebugNetworkOrigin(xForwardedFor: String?, cfViewerAddress: String?): Boolean {
        return BaconSDK.setDebugNetworkOrigin(xForwardedFor, cfViewerAddress)
    }

    /**
     * Builds a debug FeatureRestrictionsData from the same parallel-array encoding the callbacks
     * send out, so native code can send back data it received.
     */
    @JvmStatic
    fun setDebugFeatureRestrictions(
        featureIds: Array<String>?,
        minimumAges: IntArray?,
        accountDates: Array<String>?,
        region: String?,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        disableExpiryValidation: Boolean,
    ) {
        // A null region is the signal to clear the debug restrictions; the arrays and the other
        // arguments are ignored in that case.
        if (region == null) {
            BaconSDK.setDebugFeatureRestrictions(null)
            return
        }
        // Null arrays count as empty, and the restriction count is the shortest array length. For
        // example, ids of size 3, mins of size 2 and dates of size 3 give two restrictions, and
        // the third id is dropped.
        val ids = featureIds ?: emptyArray()
        val mins = minimumAges ?: intArrayOf()
        val dates = accountDates ?: emptyArray()
        val count = minOf(ids.size, mins.size, dates.size)
        // A negative age or an empty date means no value for that restriction.
        val restrictions = (0 until count).map { i ->
            AgeFeatureRestriction(
                featureId = ids[i],
                minimumAge = if (mins[i] >= 0) mins[i] else null,
                accountDateAfterString = if (dates[i].isNotEmpty()) dates[i] else null,
            )
        }
        // The ttl, cache day and expiry flag are assigned after construction because the
        // constructor here takes only the restrictions and the region.
        val data = FeatureRestrictionsData(restrictions, region)
        data.ttlEpochDays = ttlEpochDays
        data.dateCachedEpochDays = dateCachedEpochDays
        data.disableExpiryValidation = disableExpiryValidation
        BaconSDK.setDebugFeatureRestrictions(data)
    }

    @JvmStatic
    fun setDebugForceAgeGating(force: Boolean) {
        BaconSDK.setDebugForceAgeGating(force)
    }

    @JvmStatic
    fun setDebugForceCustomAgeUI(force: Boolean) {
        BaconSDK.setDebugForceCustomAgeUI(force)
    }

    @JvmStatic
    fun setForceCustomAgeUI(force: Boolean) {
        BaconSDK.setForceCustomAgeUI(force)
    }

    @JvmStatic
    fun setDebugAgeToDefault() {
        BaconSDK.setDebugAgeToDefault()
    }

    /**
     * Translates primitive debug values into a FakeAgeAssessmentConfig, using -1 and blank strings
     * as "absent", the same conventions the age callbacks use when sending data out.
     */
    @JvmStatic
    fun setDebugFakeAgeAssessmentConfig(
        userStatus: Int,
        ageLower: Int,
        ageUpper: Int,
        simulateNetworkError: Boolean,
        enabled: Boolean,
        accessStatus: Int,
        ageRangeSource: Int,
        significantChangeStatus: Int,
        significantChangeApprovalDate: String?,
        installId: String?,
    ) {
        // Disabling sends null to the SDK and ignores every other argument.
        if (!enabled) {
            BaconSDK.setDebugFakeAgeAssessmentConfig(null)
            return
        }
        // A negative bound becomes null (for example, ageLower -1 and ageUpper 17 give a null
        // lower bound and an upper bound of 17), and null or blank date and install id strings
        // also become null.
        BaconSDK.setDebugFakeAgeAssessmentConfig(
            FakeAgeAssessmentConfig(
                userStatus = AgeUserStatus.fromCode(userStatus),
                ageLower = ageLower.takeIf { it >= 0 },
                ageUpper = ageUpper.takeIf { it >= 0 },
                accessStatus = AgeAssessmentAccessStatus.fromCode(accessStatus),
                ageRangeSource = AgeRangeSource.fromCode(ageRangeSource),
                significantChangeStatus = AgeSignificantChangeStatus.fromCode(significantChangeStatus),
                significantChangeApprovalDate = significantChangeApprovalDate.takeUnless { it.isNullOrBlank() },
                installId = installId.takeUnless { it.isNullOrBlank() },
                simulateNetworkError = simulateNetworkError,
            )
        )
    }

    @JvmStatic
    fun isStoreAgeSignalsApiAvailable(activity: Activity): Boolean {
        return BaconSDK.isStoreAgeSignalsApiAvailable(activity)
    }

    @JvmStatic
    fun setLoggingDebug( debugLogs: Boolean ) {
        BaconSDK.setLoggingDebug( debugLogs )
    }

    /**
     * Encodes consent booleans as 1 or 0 because those payloads travel as Int arrays and Int maps.
     */
    private fun serializeBoolean(boolean: Boolean): Int = if (boolean) 1 else 0

    /**
     * The external functions below have no Kotlin body; each throws UnsatisfiedLinkError if its
     * native implementation is not registered when a listener calls it. Their argument lists must
     * match the native signatures exactly.
     */
    external fun onSetupSuccess(
        taConsent: Array<Int>,
        taConsentMode: Map<String, Int>,
        taTcfString: String,
        ppConsent: Array<Int>,
        fbCountryCode: String,
        fbSubdivisionCode: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long
    )

    external fun onSetupFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onSetUserAnswerFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onShowConsentFormIfRequiredSuccess(
        consentType: Int,
        taConsent: Array<Int>,
        taConsentMode: Map<String, Int>,
        taTcfString: String,
        ppConsent: Array<Int>,
        fbCountryCode: String,
        fbSubdivisionCode: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long
    )

    /**
     * The failure variants of the consent callbacks reuse the success layout and append the error
     * code and message as the last two arguments.
     */
    external fun onShowConsentFormIfRequiredFailure(
        consentType: Int,
        taConsent: Array<Int>,
        taConsentMode: Map<String, Int>,
        taTcfString: String,
        ppConsent: Array<Int>,
        fbCountryCode: String,
        fbSubdivisionCode: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        errorCode: Int,
        errorMsg: String
    )

    external fun onShowConsentFormIfRequiredExternally(
        consentType: Int
    )

    external fun onManageConsentFormSuccess(
        consentType: Int,
        taConsent: Array<Int>,
        taConsentMode: Map<String, Int>,
        taTcfString: String,
        ppConsent: Array<Int>,
        fbCountryCode: String,
        fbSubdivisionCode: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long
    )

    external fun onManageConsentFormFailure(
        consentType: Int,
        taConsent: Array<Int>,
        taConsentMode: Map<String, Int>,
        taTcfString: String,
        ppConsent: Array<Int>,
        fbCountryCode: String,
        fbSubdivisionCode: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        errorCode: Int,
        errorMsg: String
    )

    external fun onManageConsentFormExternally(
        consentType: Int
    )

    external fun onConsentDataSuccess(
        taConsent: Array<Int>,
        taConsentMode: Map<String, Int>,
        taTcfString: String,
        ppConsent: Array<Int>,
        fbCountryCode: String,
        fbSubdivisionCode: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long
    )

    external fun onConsentDataFailure(
        errorCode: Int,
        errorMsg: String
    )

    /**
     * The age payload: six enum codes and bounds (ages as -1 when absent), two strings ("" when
     * absent), two parental-control flags, the three equal-length restriction arrays, then the
     * region, the two epoch-day values and three flags.
     */
    external fun onAgeGatingDataAvailable(
        status: Int,
        ageLower: Int,
        ageUpper: Int,
        source: Int,
        accessStatus: Int,
        ageRangeSource: Int,
        significantChangeStatus: Int,
        significantChangeApprovalDate: String,
        installId: String,
        communicationLimits: Boolean,
        significantAppChangeApproval: Boolean,
        featureIds: Array<String>,
        minimumAges: IntArray,
        accountDates: Array<String>,
        region: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        disableExpiryValidation: Boolean,
        isAgeGatingRequired: Boolean,
        underAgeOfConsent: Boolean
    )

    external fun onAgeAssessmentFailed(
        errorCode: Int,
        errorMsg: String
    )

    external fun onAgeAssessmentRecoverableFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onSetUserAgeAnswerFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onUserMustBeBlockedDueToAge(
        status: Int,
        ageLower: Int,
        ageUpper: Int,
        source: Int,
        accessStatus: Int,
        ageRangeSource: Int,
        significantChangeStatus: Int,
        significantChangeApprovalDate: String,
        installId: String,
        communicationLimits: Boolean,
        significantAppChangeApproval: Boolean,
        featureIds: Array<String>,
        minimumAges: IntArray,
        accountDates: Array<String>,
        region: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        disableExpiryValidation: Boolean,
        isAgeGatingRequired: Boolean,
        underAgeOfConsent: Boolean
    )

    /**
     * Takes no arguments; it only signals that the age-gating prompt is to be handled on the
     * native side.
     */
    external fun onAgeGatingExternally()

    external fun onFeatureRestrictionsAvailable(
        featureIds: Array<String>,
        minimumAges: IntArray,
        accountDates: Array<String>,
        region: String,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        disableExpiryValidation: Boolean
    )

    external fun onFeatureRestrictionsFailed(
        errorCode: Int,
        errorMsg: String
    )

    external fun onForgetUserResultSuccess(
        result: Int
    )

    external fun onForgetUserResultFailure(
        errorCode: Int,
        errorMsg: String
    )

    /**
     * The deletion-status layout shared with the two account-deletion form callbacks: state code,
     * deadline in epoch seconds, deletion type code (-1 when absent), age range and platform (""
     * when absent).
     */
    external fun onFetchForgetStatusScheduled(
        state: Int,
        deadlineEpochSeconds: Long,
        deletionType: Int,
        ageRange: String,
        platform: String
    )

    external fun onFetchForgetStatusNotScheduled()

    external fun onFetchForgetStatusFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onCancelForgetUserResultSuccess()

    external fun onCancelForgetUserResultFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onShowAccountDeletionFormIfRequiredSuccess(
        state: Int,
        deadlineEpochSeconds: Long,
        deletionType: Int,
        ageRange: String,
        platform: String
    )

    /**
     * Carries no data; it replaces the success callback when the SDK passes a null status.
     */
    external fun onShowAccountDeletionFormIfRequiredNotRequired()

    external fun onShowAccountDeletionFormIfRequiredFailure(
        errorCode: Int,
        errorMsg: String
    )

    external fun onShowAccountDeletionFormIfRequiredExternally(
        state: Int,
        deadlineEpochSeconds: Long,
        deletionType: Int,
        ageRange: String,
        platform: String
    )
}
