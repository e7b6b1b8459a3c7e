/*
 * Forget-user state with a deadline in epoch seconds and optional deletion details, null when
 * absent.
 */
package com.velsavio.baconandroidsdk.model.forget

data class ForgetUserStatus(
    val state: ForgetState,
    val deadlineEpochSeconds: Long,
    val deletionType: DeletionRequestType? = null,
    val ageRange: String? = null,
    val platform: String? = null
)
