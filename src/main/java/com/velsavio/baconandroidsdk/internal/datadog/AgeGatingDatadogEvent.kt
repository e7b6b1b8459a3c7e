package com.velsavio.baconandroidsdk.internal.datadog

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys of each metric event.
 */
@Serializable
data class AgeGatingDatadogEvent(
    val instances: List<DatadogCounterValue>,
    val type: String,
    val name: String // `bacon` prefix added at emit time
)
