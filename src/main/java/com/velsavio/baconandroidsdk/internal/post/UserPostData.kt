/*
 * Serializable state holding a token that defaults to empty and flagged invalid, a mutable queue
 * of entries, and a device id with no default.
 */
package com.velsavio.baconandroidsdk.internal.post

import kotlinx.serialization.Serializable

@Serializable
internal data class UserPostData(
    var token: String = "",
    var invalidToken: Boolean = true,
    val queue: MutableList<UserPostQueueEntry> = mutableListOf(),
    var deviceId: String,
)
