package com.velsavio.baconandroidsdk.internal.datadog

import kotlinx.serialization.Serializable

/**
 * Represents the metric structure to be provided to Datadog.
 *
 * @property tags List of tags to be provided to Datadog.
 * @property value The metric value.
 */
@Serializable
internal data class AgeGatingDatadogMetric(
    val tags: List<AgeGatingDatadogTag>? = null,
    val value: Int
)
