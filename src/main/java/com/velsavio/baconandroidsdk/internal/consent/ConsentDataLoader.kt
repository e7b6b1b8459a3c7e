/*
 * Loads a user's consent data, using the cached copy while its TTL is valid and otherwise fetching
 * from the API. The API response becomes one Consent per ConsentType, which is saved back to the
 * repository. loadConsentData drives the flow: it refreshes the repository once through the
 * loadingStarted guard, reads the cached value, then either answers at once or requests consents
 * with a token. The fetch callback hands the body to parseConsentResponse, which builds consents
 * for the types in the response and fills every other type with a denied or implicit default.
 * resetCache clears both the guard and the repository, so the next load refreshes again.
 */
package com.velsavio.baconandroidsdk.internal.consent

import com.velsavio.baconandroidsdk.internal.compat.TimeUtils
import com.velsavio.baconandroidsdk.internal.data.repo.ConsentDataRepository
import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.model.response.RootV4Dto
import com.velsavio.baconandroidsdk.internal.model.response.ConsentState
import com.velsavio.baconandroidsdk.internal.model.response.ConsentV2Dto
import com.velsavio.baconandroidsdk.internal.token.TokenProvider
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentFormBehaviourType
import com.velsavio.baconandroidsdk.model.consent.ConsentMode
import com.velsavio.baconandroidsdk.model.consent.ConsentPopupType
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.consent.RegulationPolicyType
import com.velsavio.baconandroidsdk.model.consent.UserConsent
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import kotlinx.serialization.json.Json

/**
 *  Obtains and processes consent data from the cache or the Bacon API, handling checks, calls to
 *  the API, error handling and cache refresh.
 *
 *  Missing response bodies and deserialization errors are logged and reported as failures.
 */
internal class ConsentDataLoader(
    private val consentRepo: ConsentDataRepository,
    private val tokenProvider: TokenProvider,
    private val httpRequestFactory: HttpRequestFactory,
    private var userId: String,
) {

    // Prevent multiple trigger and reset the guard
    private var loadingStarted = false

    // reload Cache ConsentData
    private fun loadCachedConsent() {
        // The guard stays set after the first call, so later loads read consentRepo.getValue()
        // without refreshing until resetCache clears it.
        if (loadingStarted)
            return

        // Prevent multiple triggers
        loadingStarted = true
        LogHelper.verbose(
            this,
            "🕐 Getting user consent from cache..."
        )
        // Asks the repository to reload its cached data before loadConsentData reads it with
        // getValue.
        consentRepo.refresh()
        LogHelper.verbose(
            this,
            "✅ Finished getting user consent from cache."
        )
    }

    fun resetCache() {
        LogHelper.verbose(
            this,
            "🌀 Resetting..."
        )
        // Clearing the guard lets the next loadConsentData call refresh the repository again;
        // without it, the cleared repository would not be reloaded, because loadCachedConsent
        // returns early.
        loadingStarted = false
        consentRepo.clear()
        LogHelper.verbose(
            this,
            "✅ Finished resetting."
        )
    }

    // Consent from API response
    private fun buildConsentFromDto(
        dto: ConsentV2Dto,
        consentPopup: ConsentPopupType,
        policy: RegulationPolicyType,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
        underAgeOfConsent: Boolean,
    ): Consent {
        // Figure out if consent must be deferred to CMP opt-in, instead of forcing the to responses to
        // No...
        val deferrableToCmpOptIn = dto.consentType == ConsentType.TargetedAds &&
                isCmpDeferred(consentPopup, policy)
        // Under age of consent forces ALWAYS_NO unless the type is TargetedAds with an Iab popup
        // under GDPR. For example, an under-age TargetedAds consent with an Iab popup and GDPR
        // falls through to the policy switch and gets EXPLICIT_ASK, while the same user with
        // another popup type gets ALWAYS_NO. An under-age PrivacyPolicy consent always gets
        // ALWAYS_NO.
        val consentBehaviour =
            if (underAgeOfConsent && !deferrableToCmpOptIn) {
                ConsentFormBehaviourType.ALWAYS_NO
            } else {
                when (dto.consentType) {
                    ConsentType.PrivacyPolicy -> ConsentFormBehaviourType.ALWAYS_YES

                    ConsentType.TargetedAds -> {
                        // TargetedAds behaviour depends only on the regulation policy: GDPR asks
                        // explicitly, the opt-out style policies count as implicit consent, and
                        // Unknown is treated as always yes.
                        when (policy) {
                            RegulationPolicyType.GDPR -> ConsentFormBehaviourType.EXPLICIT_ASK

                            RegulationPolicyType.CPA,
                            RegulationPolicyType.CCPA,
                            RegulationPolicyType.CTDPA,
                            RegulationPolicyType.OPT_OUT -> ConsentFormBehaviourType.IMPLICIT_YES
                            RegulationPolicyType.Unknown -> ConsentFormBehaviourType.ALWAYS_YES
                        }
                    }
                }
            }
        LogHelper.info(this, "🤞 Inferred region behaviour for ${dto.consentType}: $consentBehaviour")
        LogHelper.info(this, "Under age user consent? $underAgeOfConsent (deferred to CMP opt-in? $deferrableToCmpOptIn)")

        // A stored answer counts only when the behaviour lets the user choose, so ALWAYS_YES and
        // ALWAYS_NO ignore it. Otherwise the value follows the behaviour alone, so an unanswered
        // EXPLICIT_ASK consent becomes REQUIRED_PRESENTING.
        val userConsent: UserConsent
        // if it was answered and the behaviour is not always yes or denied.. then we show the status
        // of the answer.
        if (dto.state == ConsentState.Answered
            && consentBehaviour != ConsentFormBehaviourType.ALWAYS_YES
            && consentBehaviour != ConsentFormBehaviourType.ALWAYS_NO
        ) {
            if (dto.answerValue) {
                userConsent = UserConsent.BOOL_GIVEN
            } else {
                userConsent = UserConsent.BOOL_DENIED
            }
        } else {
            // For example, an unanswered GDPR TargetedAds consent arrives here as EXPLICIT_ASK and
            // becomes REQUIRED_PRESENTING, which ConsentSession treats as needing an external
            // popup before a value can be set.
            userConsent = when (consentBehaviour) {
                ConsentFormBehaviourType.ALWAYS_YES -> UserConsent.BOOL_IMPLICITLY_GIVEN
                ConsentFormBehaviourType.IMPLICIT_YES -> UserConsent.BOOL_IMPLICITLY_GIVEN
                ConsentFormBehaviourType.IMPLICIT_NO -> UserConsent.BOOL_DENIED
                ConsentFormBehaviourType.ALWAYS_NO -> UserConsent.BOOL_DENIED
                ConsentFormBehaviourType.EXPLICIT_ASK -> UserConsent.REQUIRED_PRESENTING
            }
        }
        LogHelper.info(
            this,
            "🤞 Inferred user consent for ${dto.consentType}: $userConsent"
        )

        // Only given and implicitly given count as true; REQUIRED_PRESENTING yields false, so
        // every consent-mode flag stays off until the user answers.
        val boolConsent =
            listOf(
                UserConsent.BOOL_GIVEN,
                UserConsent.BOOL_IMPLICITLY_GIVEN
            ).contains(userConsent)

        LogHelper.info(
            this,
            "🥂 Current boolean consent for ${dto.consentType}: $boolConsent"
        )

        // All four consent-mode flags mirror the single boolean.
        return Consent(
            consentType = dto.consentType,
            popupType = consentPopup,
            regulationPolicy = policy,
            behaviour = consentBehaviour,
            userConsent = userConsent,
            boolConsent = boolConsent,
            readOnly = dto.consentReadOnly,
            consentMode = ConsentMode(
                adStorage = boolConsent,
                adUserData = boolConsent,
                adPersonalization = boolConsent,
                analyticsStorage = boolConsent
            ),
        ).also {
            // Each consent carries the same TTL and cache day as the ConsentData built in
            // parseConsentResponse.
            it.ttlEpochDays = ttlEpochDays
            it.dateCachedEpochDays = dateCachedEpochDays
        }
    }

    /**
     * True only for an Iab popup under GDPR. Both buildConsentFromDto and the default-filling loop
     * in parseConsentResponse use it to exempt under-age TargetedAds consents from forced denial.
     */
    private fun isCmpDeferred(
        consentPopup: ConsentPopupType,
        policy: RegulationPolicyType,
    ) = consentPopup == ConsentPopupType.Iab && policy == RegulationPolicyType.GDPR

    // Consent denied, its behaviour as always no and read-only
    private fun buildDeniedConsent(
        consentPopup: ConsentPopupType,
        policy: RegulationPolicyType,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
    ): Consent {
        // Called only for a TargetedAds type missing from the response when the user is under age
        // and not deferred to CMP opt-in. readOnly makes ConsentSession.setConsentValue ignore
        // later answers.
        return Consent(
            consentType = ConsentType.TargetedAds,
            popupType = consentPopup,
            regulationPolicy = policy,
            behaviour = ConsentFormBehaviourType.ALWAYS_NO,
            userConsent = UserConsent.BOOL_DENIED,
            boolConsent = false,
            readOnly = true,
            consentMode = ConsentMode(
                adStorage = false,
                adUserData = false,
                adPersonalization = false,
                analyticsStorage = false
            ),
        ).also {
            it.ttlEpochDays = ttlEpochDays
            it.dateCachedEpochDays = dateCachedEpochDays
        }
    }

    // Consent Implicity given, its behaviour as always yes and read-only
    private fun buildImplicitConsent(
        consentType: ConsentType,
        consentPopup: ConsentPopupType,
        ttlEpochDays: Long,
        dateCachedEpochDays: Long,
    ): Consent {
        // The default for any type absent from the response that is not forced to denial. The
        // policy is recorded as Unknown rather than the response's policy, and readOnly blocks
        // later answers in ConsentSession.
        return Consent(
            consentType = consentType,
            popupType = consentPopup,
            regulationPolicy = RegulationPolicyType.Unknown,
            behaviour = ConsentFormBehaviourType.ALWAYS_YES,
            userConsent = UserConsent.BOOL_IMPLICITLY_GIVEN,
            boolConsent = true,
            readOnly = true,
            consentMode = ConsentMode(
                adStorage = true,
                adUserData = true,
                adPersonalization = true,
                analyticsStorage = true
            ),
        ).also {
            it.ttlEpochDays = ttlEpochDays
            it.dateCachedEpochDays = dateCachedEpochDays
        }
    }

    // Load of Consent Data, check first validation cache & bacon api
    fun loadConsentData(
        shouldForceImmediateResponse: Boolean,
        underAgeOfConsent: Boolean = false,
        onSuccess: (consentData: ConsentData, isFirstConsentSync: Boolean) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        LogHelper.verbose(
            this,
            "🕐 Loading existing cached consent data for ${userId}..."
        )
        // Load Consent from cache first
        loadCachedConsent()
        // This cached value decides both the first-sync flag and whether a fetch happens; it is
        // read once, before any network call.
        val consentData = consentRepo.getValue()

        // True when every cached consent is UNKNOWN, and also when the map is empty. This value is
        // passed to onSuccess as isFirstConsentSync, both after a fetch and on the cached path.
        val isFirstConsentSync =
            consentData.consents.values.all { it.userConsent == UserConsent.UNKNOWN }

        // Check cache has valid TTL
        val cacheIsValid = consentData.isValid()

        if (!cacheIsValid) {
            LogHelper.info(
                this,
                "❔ Existing cached consent data is invalid or missing, fetching consent from API required."
            )
        }
        LogHelper.verbose(
            this,
            "✅ Loading existing cached consent data for $userId finished. Cache exists and is valid? $cacheIsValid"
        )
        // Only perform API call if not cached and no immediate user consent data requested
        if (!cacheIsValid && !shouldForceImmediateResponse) {
            // The token is obtained here and passed to getConsents together with the two
            // callbacks.
            val token = tokenProvider.getToken()
            LogHelper.verbose(
                this,
                "🛜 Fetching consents from API..."
            )
            // Runs when getConsents delivers a response. A null body is reported as a missing-body
            // failure; otherwise parsing continues, and parse failures go straight to the caller's
            // onFailure.
            val onFetchSuccess = { req: HttpRequest, response: HttpResponse ->
                val uri = req.getURI()
                val rspBodyStr = response.getContent()
                if (rspBodyStr == null) {
                    LogHelper.error(
                        this,
                        "❌ GET request returned no response body (url ${uri})"
                    )
                    onFailure(Failure(Failure.FailureType.HTTP_CLIENT_MISSING_RESPONSE_BODY))
                } else {
                    parseConsentResponse(rspBodyStr, underAgeOfConsent, onSuccess = { consentData ->
                        LogHelper.info(
                            this,
                            "✅ Finished fetching consents from API."
                        )
                        onSuccess(consentData, isFirstConsentSync)
                    }, onFailure = onFailure)
                }
            }
            // The caller's onFailure is passed on unchanged, so failures reported by the factory
            // are not logged here.
            httpRequestFactory.getConsents(token, onFetchSuccess, onFailure)
        } else {
            // Reached when the cache is valid or an immediate response was forced. In the forced
            // case, onSuccess can receive data whose isValid() returned false, with no fetch made.
            onSuccess(consentData, isFirstConsentSync)
        }
    }

    private fun parseConsentResponse(
        rspBodyStr: String,
        underAgeOfConsent: Boolean,
        onSuccess: (ConsentData) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        LogHelper.verbose(this, "📦 Deserializing HTTP request...")
        // Any exception thrown while decoding is turned into a deserialization failure and stops
        // processing before the repository is touched.
        val responseDto = try {
            Json.decodeFromString(RootV4Dto.serializer(), rspBodyStr)
        } catch (e: Exception) {
            LogHelper.error(this, "❌ Error deserializing HTTP request: ${e.message}")
            onFailure(Failure.fromHttpResponseDeserialization(e))
            return
        }
        LogHelper.verbose(this, "✅ Deserializing HTTP request finished.")
        // Only the first country policy is used. An empty list gives Unknown, which makes
        // TargetedAds behaviour ALWAYS_YES in buildConsentFromDto.
        val policy = responseDto.countryPolicies.firstOrNull() ?: RegulationPolicyType.Unknown
        // The response's TTL and the current day since epoch are shared by every consent and by
        // the ConsentData itself.
        val ttlEpochDays = responseDto.cacheTtl.toLong()
        val dateCachedEpochDays = TimeUtils.daysSinceEpoch()

        // Associate REMOTE Consent
        val byType = buildMap {
            // If the response lists a consent type twice, the later entry overwrites the earlier
            // one in the map.
            responseDto.consents.forEach { dto ->
                this[dto.consentType] = buildConsentFromDto(
                    dto = dto,
                    consentPopup = responseDto.consentPopup,
                    policy = policy,
                    ttlEpochDays = ttlEpochDays,
                    dateCachedEpochDays = dateCachedEpochDays,
                    underAgeOfConsent = underAgeOfConsent,
                )
            }
        }.toMutableMap()

        // Associate NON-given consents
        ConsentType.entries.forEach { consentType ->
            if (byType[consentType] == null) {
                // if it is underage and on a strict region, when presented the user can only deny
                // Otherwise they are opting in.
                byType[consentType] = if (underAgeOfConsent && consentType == ConsentType.TargetedAds
                    && !isCmpDeferred(responseDto.consentPopup, policy)
                ) {
                    // For example, an under-age user whose response lacks TargetedAds gets a
                    // read-only denied consent when the popup is not Iab. The same user under GDPR
                    // with an Iab popup gets the implicit default, and so does any missing
                    // PrivacyPolicy.
                    buildDeniedConsent(
                        consentPopup = responseDto.consentPopup,
                        policy = policy,
                        ttlEpochDays = ttlEpochDays,
                        dateCachedEpochDays = dateCachedEpochDays
                    )
                } else {
                    buildImplicitConsent(
                        consentType = consentType,
                        consentPopup = responseDto.consentPopup,
                        ttlEpochDays = ttlEpochDays,
                        dateCachedEpochDays = dateCachedEpochDays
                    )
                }
            }
        }

        // Returned consent data from Bacon API
        val data = ConsentData(
            consents = byType,
            facebookLDUData = responseDto.facebookLdu?.toFacebookLDUData()
        ).also {
            it.ttlEpochDays = ttlEpochDays
            it.dateCachedEpochDays = dateCachedEpochDays
        }
        // Store on cache
        LogHelper.info(this, "🕐 Finished processing Bacon API user consent data, storing on cache...")
        // Saving happens before onSuccess, so the caller's callback runs with the repository
        // already holding the new data. On any earlier failure nothing is saved.
        consentRepo.save(data)
        LogHelper.info(this, "✅ Finished storing Bacon API user consent data on cache.")
        onSuccess(data)
    }

}
