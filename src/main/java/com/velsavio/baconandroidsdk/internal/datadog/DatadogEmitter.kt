/*
 * Sends age-gating counter metrics over HTTP. emit turns an AgeGatingDatadogMetricData into a
 * model with buildPayload, serializes it to JSON and POSTs it to baseUrl with a client_metrics
 * path segment; the response goes to handleEmitResponse, which only logs the outcome. buildPayload
 * always produces an age_store_flag_received counter and adds an age_store_under13 counter when
 * the user is under 13, both sharing one tag list. The companion's mutable baseUrl is shared by
 * every instance and read afresh on each emit.
 */
package com.velsavio.baconandroidsdk.internal.datadog

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpHeader
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import com.velsavio.oneringandroid.network.URIBuilder
import kotlinx.serialization.json.Json

internal class DatadogEmitter {

    private val httpHandler = HttpHandler()

    fun emit(metricData: AgeGatingDatadogMetricData) {
        buildPayload(metricData).let { model ->
            val body = Json.encodeToString(AgeGatingDatadogModel.serializer(), model)
            HttpRequest.Builder()
                .setRequestMethod(HttpHandler.HttpRequestMethod.POST)
                .setHttpHeader(HttpHeader().apply {
                    addJsonAccept()
                    addJsonContentType()
                })
                .setUri(
                    URIBuilder().apply {
                        setEndpoint(baseUrl)
                        // The resulting URI is baseUrl/client_metrics.
                        addPathSegment(DatadogConstants.METRICS_EVENT_TYPE)
                    }.tryBuild()
                )
                .setBody(body)
                .build()
                .let { request -> httpHandler.makeRequest(request) { handleEmitResponse(body, it) } }
        }
    }

    /**
     * For example, age_store_flag_received becomes bacon.age_store_flag_received.
     */
    private fun prefixEventName(rawEventName: String): String = "${DatadogConstants.SERVICE_NAME}.$rawEventName"

    /*Datadog tags, this is a zero minimal viable logging so there is only number stats for each type of event.*/
    fun buildPayload(metricData: AgeGatingDatadogMetricData): AgeGatingDatadogModel {
        // Tag keys come from DatadogKey and values are taken straight from metricData, with
        // isUnder13 written as the string true or false; tags keep the order of these add calls.
        val tags = buildList {
            add(AgeGatingDatadogTag(DatadogKey.BUNDLE_ID.value, metricData.appId))
            add(AgeGatingDatadogTag(DatadogKey.CLIENT_VERSION.value, metricData.appVersion))
            add(AgeGatingDatadogTag(DatadogKey.BACON_SDK_VERSION.value, metricData.sdkVersion))
            add(AgeGatingDatadogTag(DatadogKey.REGION.value, metricData.region))
            add(AgeGatingDatadogTag(DatadogKey.AGE_SOURCE.value, metricData.ageSource))
            add(AgeGatingDatadogTag(DatadogKey.AGE_STATUS.value, metricData.ageStatus))
            add(AgeGatingDatadogTag(DatadogKey.ANDROID_OS_VERSION.value, metricData.androidOsVersion))
            add(AgeGatingDatadogTag(DatadogKey.ANDROID_API_LEVEL.value, metricData.androidApiLevel))
            add(AgeGatingDatadogTag(DatadogKey.GRADLE_VERSION.value, metricData.gradleVersion))
            add(AgeGatingDatadogTag(DatadogKey.AGP_VERSION.value, metricData.agpVersion))
            add(AgeGatingDatadogTag(DatadogKey.UNDER13.value, metricData.isUnder13.toString()))
            // A null reason adds no tag at all, rather than a tag with an empty value.
            metricData.reason?.let { add(AgeGatingDatadogTag(DatadogKey.REASON.value, it)) }
        }

        // Mutable so the under-13 counter can be appended; each counter carries one instance with
        // value 1, so one emit counts one occurrence.
        val metricEvents = mutableListOf(
            AgeGatingDatadogEvent(
                name = prefixEventName(DatadogConstants.AGE_STORE_FLAG_EVENT),
                type = DatadogConstants.COUNTER_TYPE,
                instances = listOf(AgeGatingDatadogMetric(tags = tags, value = 1))
            )
        )

        // An under-13 emit therefore sends two events with identical tags, and any other emit
        // sends one.
        if (metricData.isUnder13) {
            metricEvents += AgeGatingDatadogEvent(
                name = prefixEventName(DatadogConstants.AGE_STORE_UNDER13_EVENT),
                type = DatadogConstants.COUNTER_TYPE,
                instances = listOf(AgeGatingDatadogMetric(tags = tags, value = 1))
            )
        }

        // appVersion and appId appear here in the global header and again as per-event tags;
        // extraTags is always null.
        return AgeGatingDatadogModel(
            global = AgeGatingDatadogHeader(
                environment = metricData.environment,
                extraTags = null,
                platform = metricData.platform,
                appVersion = metricData.appVersion,
                appId = metricData.appId
            ),
            events = metricEvents
        )
    }

    /**
     * Only logs the result; nothing is retried and no status reaches emit's caller.
     */
    private fun handleEmitResponse(
        payload: String,
        response: HttpResponse
    ) = response.responseCode
        .let { code ->
            when {
                // A transport exception is checked first, so it is reported even if a status code
                // is also present.
                response.exception != null ->
                    LogHelper.error(
                        this,
                        "Datadog emit failed: ${response.exception?.message}"
                    )

                // A missing code counts as a failure; for example 204 passes while 302 and 500
                // fail, and the request payload is logged alongside the response body.
                code == null || code !in 200..299 ->
                    LogHelper.error(
                        this,
                        "Datadog emit failed with status code: $code, body: ${response.content ?: "<empty>"}, payload: $payload"
                    )

                else ->
                    LogHelper.info(this, "Datadog emit success")
            }
        }

    /**
     * baseUrl lives in the companion, so a change affects every emitter; it starts at the
     * production host.
     */
    companion object {

        private const val DEV_BASE_URL = "https://cm-dev.metrics.example"
        private const val PROD_BASE_URL = "https://cm.metrics.example"

        /**
         * Where metrics are posted; a test points it at a local server.
         */
        @JvmStatic
        var baseUrl: String = PROD_BASE_URL
    }
}
