package com.velsavio.baconandroidsdk.model.forget

/**
 * The when has no else branch, so adding a DeletionType value fails to compile until it is mapped
 * here.
 */
fun DeletionType.toDeletionRequestType(): DeletionRequestType = when (this) {
    DeletionType.UserRequested -> DeletionRequestType.UserRequested
    DeletionType.UnderAge -> DeletionRequestType.UnderAge
}
