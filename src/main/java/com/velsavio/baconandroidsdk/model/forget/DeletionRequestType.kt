/*
 * Serializable deletion reasons, each with an integer code, plus a conversion from DeletionType.
 */
package com.velsavio.baconandroidsdk.model.forget

import kotlinx.serialization.Serializable

@Serializable
enum class DeletionRequestType(val code: Int) {
    UserRequested(0),
    UnderAge(1),
    Manual(2)
}

/**
 * Manual has no DeletionType source, so this conversion never yields it.
 */
fun DeletionType.toDeletionRequestType(): DeletionRequestType = when (this) {
    DeletionType.UserRequested -> DeletionRequestType.UserRequested
    DeletionType.UnderAge -> DeletionRequestType.UnderAge
}
