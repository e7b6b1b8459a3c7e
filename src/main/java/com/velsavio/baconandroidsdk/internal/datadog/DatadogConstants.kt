/*
 * Holds shared metric strings: endpoint path, counter type, event names, platform, environments
 * and a default version.
 */
package com.velsavio.baconandroidsdk.internal.datadog

internal object DatadogConstants {

    const val METRICS_EVENT_TYPE = "client_metrics"
    const val COUNTER_TYPE = "counter"

    /**
     * DatadogEmitter joins this to each raw event name with a dot, giving names such as
     * bacon.age_store_under13.
     */
    const val SERVICE_NAME = "bacon"
    const val AGE_STORE_FLAG_EVENT = "age_store_flag_received"

    const val AGE_STORE_UNDER13_EVENT = "age_store_under13"

    const val PLATFORM_ANDROID = "android"

    const val ENV_STAGING = "staging"
    const val ENV_PRODUCTION = "production"

    const val DEFAULT_VERSION = "0.0.0"
}
