/*
 * Lists the consent states decoded from their serial names; ConsentV2Dto derives one from its
 * client_replied flag.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConsentState {
    @SerialName("unavailable")
    Unavailable,
    @SerialName("notRelevant")
    NotRelevant,
    @SerialName("notSeen")
    NotSeen,
    @SerialName("answered")
    Answered
}
