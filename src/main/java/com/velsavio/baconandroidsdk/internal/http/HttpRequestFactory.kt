/*
 * Each public call starts from a URIBuilder holding the configured endpoint plus a path, and
 * request() turns it into an HttpRequest sent through one shared HttpHandler. request() adds JSON
 * headers, an optional bearer token and the two debug origin headers, then toFailure sorts each
 * response into exactly one of the two callbacks. The two companion fields are process-wide state
 * that every instance reads when it builds a request, so setting them affects all later requests.
 */
package com.velsavio.baconandroidsdk.internal.http

import com.velsavio.baconandroidsdk.internal.json.JsonConfig
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.model.request.Platform
import com.velsavio.baconandroidsdk.internal.model.request.UpdateTCFConsentRequest
import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteRequest
import com.velsavio.baconandroidsdk.internal.model.response.DeletionApiErrorDto
import com.velsavio.baconandroidsdk.internal.model.response.DeletionFailureReason
import com.velsavio.baconandroidsdk.internal.post.PostRequestType
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpHeader
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import com.velsavio.oneringandroid.network.URIBuilder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Builds and sends the Bacon API requests under [ApiConfig.endpointUrl]. A 2xx answer goes to
 * onSuccess with its body unread; anything else becomes one of the HTTP_* failures. Callbacks run
 * on the IO thread; an endpoint that makes no URI fails at once with CONFIG_ENDPOINT_URL_EMPTY.
 *
 * @param oauthToken Bearer token for requests that take no token of their own ([execute]).
 */
internal class HttpRequestFactory(
    private val oauthToken: String,
    private val apiConfig: ApiConfig,
) {
    companion object {
        /** Debug network origin sent with every request, so the server geolocates as that address. */
        @Volatile
        var xForwardedFor: String? = null

        /**
         * When non-null, this is sent as the CloudFront-Viewer-Address header, in the same way as
         * xForwardedFor.
         */
        @Volatile
        var cloudFrontViewerAddress: String? = null

        /**
         * Both paths are appended to the endpoint by uri(). FORGET_PATH serves both the
         * deletion-info GET and the forget POSTs.
         */
        private const val CONSENTS_PATH = "v2/consents"
        private const val FORGET_PATH = "v2/forget"
    }

    /**
     * A single handler per factory is reused for every request it sends.
     */
    private val httpHandler = HttpHandler()

    /**
     * The endpoint must make an absolute URI.
     */
    fun validate(): Failure? =
        if (URIBuilder().setEndpoint(apiConfig.endpointUrl).tryBuild() == null) {
            // Only the bare endpoint is checked here. request() reports the same failure type when
            // the full URI fails to build.
            LogHelper.error(this, "❌ Invalid endpoint URL \"${apiConfig.endpointUrl}\"")
            Failure(Failure.FailureType.CONFIG_ENDPOINT_URL_EMPTY)
        } else {
            null
        }

    /**
     * The endpoint is a path under the configured base and uses the constructor token. With no
     * body, no Content-Type header is sent.
     */
    fun execute(
        endpoint: String,
        onSuccess: (HttpRequest, HttpResponse) -> Unit,
        onNetworkFailure: (Failure) -> Unit,
    ) = request(HttpHandler.HttpRequestMethod.GET, uri(endpoint), oauthToken, null, onSuccess, onNetworkFailure)

    /**
     * Unlike execute, this uses the token it is given rather than oauthToken.
     */
    fun getConsents(
        token: String,
        onSuccess: (HttpRequest, HttpResponse) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        // apply changes the builder that uri() returns, so the query parameters land on the
        // builder that request() builds. country is added only when non-null, and platform only
        // when includePlatformData is set.
        val uri = uri(CONSENTS_PATH).apply {
            apiConfig.country?.let { addQueryParameter("country", it) }
            if (apiConfig.includePlatformData) addQueryParameter(UserDeleteRequest.PLATFORM_KEY, Platform.Android.stringValue)
        }
        request(HttpHandler.HttpRequestMethod.GET, uri, token, null, onSuccess, onFailure)
    }

    fun fetchDeletionInfo(
        token: String,
        onSuccess: (HttpRequest, HttpResponse) -> Unit,
        onFailure: (Failure) -> Unit,
    ) = request(HttpHandler.HttpRequestMethod.GET, uri(FORGET_PATH), token, null, onSuccess, onFailure)

    /**
     * Consent answers go to consents/<type>/<action>; a forget request and its cancellation to
     * forget and forget/cancel.
     */
    fun send(
        type: PostRequestType,
        consentType: ConsentType?,
        deviceId: String,
        tcfStr: String,
        token: String,
        deletionType: DeletionRequestType?,
        ageRange: UserDeleteAgeRange?,
        onSuccess: (HttpRequest, HttpResponse) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        val (uri, body) = when (type) {
            PostRequestType.Forget, PostRequestType.CancelForget -> {
                // A null deletionType ends send through onFailure, with nothing sent.
                val deletion = deletionType ?: return onFailure(Failure(Failure.FailureType.HTTP_REQUEST_INVALID_PAYLOAD))
                // A cancellation posts to forget/cancel, and Forget posts to forget itself.
                val forgetUri = if (type == PostRequestType.Forget) uri(FORGET_PATH) else uri(FORGET_PATH).addPathSegment("cancel")
                forgetUri to Json.encodeToString(UserDeleteRequest.serializer(), UserDeleteRequest(deletion, Platform.Android, ageRange))
            }
            else -> {
                // Every non-forget type needs a consent type, and a null one fails in the same
                // way.
                val consent = consentType ?: return onFailure(Failure(Failure.FailureType.HTTP_REQUEST_INVALID_PAYLOAD))
                // The else branch yields "tcf" for every remaining type, UpdateTcf included.
                val action = when (type) {
                    PostRequestType.ExplicitAccept -> "accept"
                    PostRequestType.ExplicitRevoke -> "revoke"
                    PostRequestType.ImplicitAccept -> "implicit_accept"
                    else -> "tcf"
                }
                // Only UpdateTcf sends tcfStr. The other consent actions send just the platform
                // and the device id.
                val body = if (type == PostRequestType.UpdateTcf) {
                    Json.encodeToString(UpdateTCFConsentRequest.serializer(), UpdateTCFConsentRequest(Platform.Android, deviceId, tcfStr))
                } else {
                    buildJsonObject {
                        put(UpdateTCFConsentRequest.PLATFORM_KEY, Platform.Android.stringValue)
                        put(UpdateTCFConsentRequest.DEVICE_ID_KEY, deviceId)
                    }.toString()
                }
                // The constant name and the action follow the consents path, so TargetedAds with
                // ExplicitAccept targets v2/consents/TargetedAds/accept.
                uri(CONSENTS_PATH).addPathSegment(consent.name).addPathSegment(action) to body
            }
        }
        request(HttpHandler.HttpRequestMethod.POST, uri, token, body, onSuccess, onFailure)
    }

    /**
     * A fresh builder is made on each call, so the query parameters added in getConsents never
     * carry over to other requests.
     */
    private fun uri(path: String) = URIBuilder().setEndpoint(apiConfig.endpointUrl).addPathSegment(path)

    private fun request(
        method: HttpHandler.HttpRequestMethod,
        uri: URIBuilder,
        token: String,
        body: String?,
        onSuccess: (HttpRequest, HttpResponse) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        // A URI that fails to build reports CONFIG_ENDPOINT_URL_EMPTY and makes no network call.
        val target = uri.tryBuild() ?: return onFailure(Failure(Failure.FailureType.CONFIG_ENDPOINT_URL_EMPTY))
        val header = HttpHeader().apply {
            addJsonAccept()
            if (body != null) addJsonContentType()
            // An empty token leaves the Authorization header out altogether instead of sending an
            // empty bearer value.
            if (token.isNotEmpty()) add("Authorization", "Bearer $token")
            xForwardedFor?.let { add("X-Forwarded-For", it) }
            cloudFrontViewerAddress?.let { add("CloudFront-Viewer-Address", it) }
        }
        // The timeout comes from apiConfig and is set on each request separately.
        val request = HttpRequest.Builder()
            .setRequestMethod(method)
            .setHttpHeader(header)
            .setUri(target)
            .setBody(body)
            .setTimeoutMillis(apiConfig.fetchTimeoutMilliseconds)
            .build()
        // The built request goes back with the response, so callers can read its URI when they log
        // a failure.
        httpHandler.makeRequest(request) { response ->
            val failure = toFailure(response)
            if (failure == null) onSuccess(request, response) else onFailure(failure)
        }
    }

    private fun toFailure(response: HttpResponse): Failure? {
        val code = response.responseCode
        // A transport exception or a missing status code is checked before any status rule, so it
        // always maps to HTTP_CLIENT_EXCEPTION.
        if (response.exception != null || code == null) {
            LogHelper.error(this, "❌ HTTP request failed: ${response.exception?.message}")
            return Failure(Failure.FailureType.HTTP_CLIENT_EXCEPTION)
        }
        return when {
            // The order matters: 2xx succeeds, 401 means a bad token, and every code of 500 or
            // more means a server error. Any other code, 404 or a 3xx for example, tries the
            // deletion error body and otherwise falls back to INVALID_PAYLOAD.
            code in 200..299 -> null
            code == 401 -> Failure(Failure.FailureType.HTTP_REQUEST_INVALID_TOKEN)
            code >= 500 -> Failure(Failure.FailureType.HTTP_RESPONSE_SERVER_ERROR)
            else -> deletionFailure(response.content) ?: Failure(Failure.FailureType.HTTP_REQUEST_INVALID_PAYLOAD)
        }
    }

    /**
     * The deletion API explains a refusal with a [DeletionFailureReason] in the error body.
     */
    private fun deletionFailure(body: String?): Failure? {
        val error = try {
            // A null body returns null from inside the try, so the caller uses its fallback.
            JsonConfig.json.decodeFromString(DeletionApiErrorDto.serializer(), body ?: return null).error
        } catch (e: Exception) {
            // A body that is not a deletion error, such as plain text, gives null rather than
            // throwing.
            return null
        }
        // The decoded error string is matched against the enum constant names, and any other value
        // yields null.
        return when (error) {
            DeletionFailureReason.PENDING_NOT_SCHEDULED.name -> Failure(Failure.FailureType.HTTP_REQUEST_FORGET_NOT_SCHEDULED)
            DeletionFailureReason.PENDING_ALREADY_STARTED.name -> Failure(Failure.FailureType.HTTP_REQUEST_FORGET_ALREADY_SCHEDULED)
            else -> null
        }
    }
}
