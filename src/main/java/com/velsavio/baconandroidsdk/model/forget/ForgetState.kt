/*
 * Deletion progress states; DeletionInfo's required st field decodes into one by entry name.
 */
package com.velsavio.baconandroidsdk.model.forget

import kotlinx.serialization.Serializable

@Serializable
enum class ForgetState(val code: Int) {
    Pending(0),
    Processing(1),
    Deleted(2)
}
