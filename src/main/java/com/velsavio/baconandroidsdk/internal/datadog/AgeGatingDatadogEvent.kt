package com.velsavio.baconandroidsdk.internal.datadog

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys of each metric event.
 */
@Serializable
internal data class AgeGatingDatadogEvent(
    val instances: List<AgeGatingDatadogMetric>,
    val type: String,
    val name: String // `bacon` prefix added at emit time
)
