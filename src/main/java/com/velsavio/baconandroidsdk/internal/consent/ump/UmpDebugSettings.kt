/*
 * Keeps UMP debug options in one process-wide object and turns them into ConsentRequestParameters.
 * Each setter writes to a cached ConsentDebugSettings.Builder and also records the value in a
 * field. That way buildRequestParameters sees the same settings whether the cached builder is
 * still alive or was collected and rebuilt from the fields.
 */
package com.velsavio.baconandroidsdk.internal.consent.ump

import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.velsavio.baconandroidsdk.internal.log.LogEvent
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.consent.UMPDebugGeography
import java.lang.ref.WeakReference

/**
 * Holds the UMP debug settings and applies them to the consent request parameters.
 */
internal object UmpDebugSettings {
    private var underAgeOfConsent = false
    private var debugGeography: UMPDebugGeography? = null
    private var testDeviceIds: Collection<String> = listOf()
    /**
     * Held weakly, so the builder can be garbage-collected at any time; getOrCreateBuilder then
     * makes a new one.
     */
    private var cachedBuilder: WeakReference<ConsentDebugSettings.Builder>? = null

    private fun getOrCreateBuilder(context: Context): ConsentDebugSettings.Builder {
        return cachedBuilder?.get() ?: run {
            val newBuilder = ConsentDebugSettings.Builder(context)
            cachedBuilder = WeakReference(newBuilder)

            // Stored settings are replayed only into a new builder, because a cached builder
            // already got them from the setters.
            testDeviceIds.forEach { deviceId -> newBuilder.addTestDeviceHashedId(deviceId) }
            debugGeography?.let { geography -> newBuilder.setDebugGeography(geography.umpValue) }

            newBuilder
        }
    }

    /**
     * Under-age tagging is read from its field on every call rather than through the debug
     * builder, so setUnderAgeOfConsent affects the next build.
     */
    fun buildRequestParameters(context: Context): ConsentRequestParameters {
        val paramsBuilder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(underAgeOfConsent)

        val builder = getOrCreateBuilder(context)
        paramsBuilder.setConsentDebugSettings(builder.build())

        return paramsBuilder.build()
    }

    fun setUnderAgeOfConsent(value: Boolean) {
        underAgeOfConsent = value
    }

    fun setDebugGeography(context: Context, geography: UMPDebugGeography) {
        LogHelper.log(LogEvent.UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_GEOGRAPHY_START, geography)
        val builder = getOrCreateBuilder(context)
        builder.setDebugGeography(geography.umpValue)
        // Kept so that a new builder gets it again once the cached one is collected
        debugGeography = geography
        LogHelper.log(LogEvent.UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_GEOGRAPHY_END)
    }

    fun addTestDeviceIds(context: Context, deviceIdentifiers: Collection<String>) {
        LogHelper.log(
            LogEvent.UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_ADVERTISING_IDS_START,
            deviceIdentifiers.joinToString(", ", "[", "]")
        )
        val builder = getOrCreateBuilder(context)
        deviceIdentifiers.forEach { deviceId -> builder.addTestDeviceHashedId(deviceId) }
        // Kept so that a new builder gets them again once the cached one is collected
        testDeviceIds = testDeviceIds + deviceIdentifiers
        LogHelper.log(LogEvent.UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_ADVERTISING_IDS_END)
    }
}
