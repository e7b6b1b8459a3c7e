/*
 * Holds one deletion record decoded from JSON with kotlinx.serialization, mapping the short wire
 * keys "st", "t", "ts", "ct" and "ro" to readable property names.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import com.velsavio.baconandroidsdk.model.forget.ForgetState
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Decoding fails if state, either epoch-second timestamp or readOnly is absent, since they have no
 * defaults; a missing events list becomes empty, and the other fields become null, with events
 * kept as raw JSON elements.
 */
@Serializable
internal class DeletionInfo(
    val events: List<JsonElement> = emptyList(),
    @SerialName("st") val state: ForgetState,
    @SerialName("t")
    val deletionType: DeletionRequestType? = null,
    @SerialName("age_range")
    val ageRange: UserDeleteAgeRange? = null,
    @SerialName("platform") val platform: String? = null,
    @SerialName("ts") val scheduleTimeEpochSeconds: Long,
    @SerialName("ct") val createTimeEpochSeconds: Long,
    @SerialName("ro") val readOnly: Boolean,
)
