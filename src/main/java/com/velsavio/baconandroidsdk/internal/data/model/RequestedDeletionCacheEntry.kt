/*
 * Serializable record of one user's deletion request, stored under the keys "deadline", "type" and
 * "state", with the deadline in epoch seconds.
 */
package com.velsavio.baconandroidsdk.internal.data.model

import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import com.velsavio.baconandroidsdk.model.forget.ForgetState
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RequestedDeletionCacheEntry(
    @SerialName("deadline")
    val deadlineEpochSeconds: Long,
    @SerialName("type")
    val deletionType: DeletionRequestType,
    val state: ForgetState
)
