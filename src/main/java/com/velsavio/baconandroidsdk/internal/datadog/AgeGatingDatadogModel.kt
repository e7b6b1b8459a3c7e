/*
 * Serializable payload that pairs one shared header with a list of age-gating events.
 */
package com.velsavio.baconandroidsdk.internal.datadog

import kotlinx.serialization.Serializable

@Serializable
internal data class AgeGatingDatadogModel(
    val global: AgeGatingDatadogHeader,
    val events: List<AgeGatingDatadogEvent>
)
