package com.velsavio.baconandroidsdk.internal.datadog

import kotlinx.serialization.Serializable

/**
 * Represents the header structure to be provided to Datadog.
 *
 * @property environment The environment tag.
 * @property extraTags List of tags to be provided to Datadog.
 * @property platform The platform tag.
 * @property appVersion The application version tag.
 * @property appId The application identifier tag.
 */
@Serializable
internal data class AgeGatingDatadogHeader(
    val environment: String,
    val extraTags: List<AgeGatingDatadogTag>? = null,
    val platform: String,
    val appVersion: String,
    val appId: String,
)
