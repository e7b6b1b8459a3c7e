/*
 * One serializable queued entry: a request type plus optional consent type, tcfStr, and deletion
 * type and age range, each null unless given.
 */
package com.velsavio.baconandroidsdk.internal.post

import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import kotlinx.serialization.Serializable

/**
 * Only type has no default, so decoding an entry that lacks it fails.
 */
@Serializable
internal data class UserPostQueueEntry(
    val type: PostRequestType,
    val consentType: ConsentType? = null,
    val tcfStr: String? = null,
    val deletionRequestType: DeletionRequestType? = null,
    val deletionAgeRange: UserDeleteAgeRange? = null,
)
