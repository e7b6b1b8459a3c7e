/*
 * Result codes 0 and 1 of a user-deletion request; there is no lookup from code.
 */
package com.velsavio.baconandroidsdk.model.forget

enum class ForgetUserResult(val code: Int) {
    Success(0),
    AlreadyScheduled(1)
}
