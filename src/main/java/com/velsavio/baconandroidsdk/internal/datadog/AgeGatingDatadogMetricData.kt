/*
 * Holds one age-gating outcome, with app, SDK, build and device version details, as immutable
 * values; only reason may be null.
 */
package com.velsavio.baconandroidsdk.internal.datadog

internal data class AgeGatingDatadogMetricData(
    val appId: String,
    val appVersion: String,
    val sdkVersion: String,
    val environment: String,
    val platform: String,
    val region: String,
    val ageSource: String,
    val ageStatus: String,
    val isUnder13: Boolean,
    val reason: String?,
    val androidOsVersion: String,
    val androidApiLevel: String,
    val gradleVersion: String,
    val agpVersion: String
)
