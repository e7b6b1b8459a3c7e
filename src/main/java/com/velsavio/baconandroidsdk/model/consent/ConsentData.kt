/*
 * Holds consents by type plus optional Facebook LDU data; validity needs the inherited expiry
 * check and every consent to pass.
 */
package com.velsavio.baconandroidsdk.model.consent

import com.velsavio.baconandroidsdk.model.validation.BaseDataDateExpiryValidation
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ConsentData @JvmOverloads constructor(
    @EncodeDefault val consents: Map<ConsentType, Consent> = mutableMapOf(),
    @EncodeDefault val facebookLDUData: FacebookLDUData? = null): BaseDataDateExpiryValidation() {

    override fun isValid(): Boolean {
        // An empty map passes; one invalid consent fails the whole object.
        return super.isValid() && (consents.values.isEmpty() || consents.values.all { it.isValid() })
    }

}
