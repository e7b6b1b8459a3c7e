/*
 * Serializable token that is valid only when it is non-empty and the inherited expiry check
 * passes.
 */
package com.velsavio.baconandroidsdk.internal.token

import com.velsavio.baconandroidsdk.model.validation.BaseDataTimeExpiryValidation
import kotlinx.serialization.Serializable

@Serializable
internal data class OfflineToken(
    var token: String = ""
) : BaseDataTimeExpiryValidation() {

    override fun isValid(): Boolean {
        // An empty token fails first, so the expiry check is skipped.
        return token.isNotEmpty() && super.isValid()
    }

}
