/*
 * Fetches feature restrictions from the v2.1/feature_restrictions/ endpoint through
 * HttpRequestFactory. Inside the success callback, a blank body or a decode error becomes an
 * age-specific Failure. Network failures are remapped by mapFeatureRestrictionsFailure, so every
 * failure passed to onFailure is an AGE_FEATURE_RESTRICTIONS type.
 */
package com.velsavio.baconandroidsdk.internal.age

import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory
import com.velsavio.baconandroidsdk.internal.json.JsonConfig
import com.velsavio.baconandroidsdk.internal.model.response.AgeGatingResponseDto
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeFeatureRestriction

internal class HttpFeatureRestrictionsSource(
    private val requestFactory: HttpRequestFactory,
) : FeatureRestrictionsSource {

    override fun fetch(
        onSuccess: (String, List<AgeFeatureRestriction>, Boolean) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        requestFactory.execute(
            endpoint = "v2.1/feature_restrictions/",
            onSuccess = { _, httpResponse ->
                val body = httpResponse.content
                if (body.isNullOrBlank()) {
                    // A null, empty or whitespace-only body is reported as an empty response, the
                    // same type a missing body maps to below.
                    onFailure(Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_EMPTY_RESPONSE))
                    return@execute
                }

                try {
                    val dto = JsonConfig.json.decodeFromString(AgeGatingResponseDto.serializer(), body)
                    // If the response omits ageGating, the flag is true, so gating stays on unless
                    // the server explicitly sends false.
                    onSuccess(
                        dto.location,
                        dto.toRestrictions(),
                        dto.ageGating ?: true,
                    )
                } catch (e: Exception) {
                    // onSuccess runs inside the try, so an exception thrown from it, or from
                    // toRestrictions, is also reported as a deserialization error.
                    onFailure(Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_DESERIALIZATION_ERROR))
                }
            },
            onNetworkFailure = { failure ->
                onFailure(failure.mapFeatureRestrictionsFailure())
            },
        )
    }

    /**
     * Two transport codes become their age equivalents. Any other code becomes REQUEST_FAILED with
     * the original message kept. For example, HTTP_CLIENT_MISSING_RESPONSE_BODY turns into
     * AGE_FEATURE_RESTRICTIONS_EMPTY_RESPONSE.
     */
    private fun Failure.mapFeatureRestrictionsFailure(): Failure = when (code) {
        Failure.FailureType.HTTP_RESPONSE_DESERIALIZATION_ERROR.code ->
            Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_DESERIALIZATION_ERROR)

        Failure.FailureType.HTTP_CLIENT_MISSING_RESPONSE_BODY.code ->
            Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_EMPTY_RESPONSE)

        else -> Failure(Failure.FailureType.AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED.code, message)
    }
}
