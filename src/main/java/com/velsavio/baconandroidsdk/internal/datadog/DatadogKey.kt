/*
 * Maps each metric key constant to its lowercase string in value; write out value rather than the
 * constant's name.
 */
package com.velsavio.baconandroidsdk.internal.datadog

internal enum class DatadogKey(val value: String) {
    BUNDLE_ID("bundleid"),
    MAJOR("major"),
    MINOR("minor"),
    PATCH("patch"),
    REASON("reason"),

    APP_KEY("appkey"),
    CLIENT_VERSION("clientversion"),
    BACON_SDK_VERSION("baconsdkversion"),
    REGION("region"),

    /**
     * These keys and the last four use underscores, unlike the run-together keys above.
     */
    AGE_SOURCE("age_source"),
    AGE_STATUS("age_status"),
    UNDER13("under13"),

    ANDROID_OS_VERSION("android_os_version"),
    ANDROID_API_LEVEL("android_api_level"),
    GRADLE_VERSION("gradle_version"),
    AGP_VERSION("agp_version")
}
