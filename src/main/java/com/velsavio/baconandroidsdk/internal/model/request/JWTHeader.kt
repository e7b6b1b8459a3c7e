package com.velsavio.baconandroidsdk.internal.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// JWT Header structure
// Contains the algorithm and token type information used for JWT creation
@Serializable
internal data class JWTHeader(
    // Algorithm used for the token signature
    // Mapped to 'alg' in the JWT header
    @SerialName(ALG_HEADER_NAME)
    val algorithm: String,

    // Token type identifier
    // Mapped to 'typ' in the JWT header, defaults to "JWT"
    @SerialName(TYPE_HEADER_NAME)
    val type: String = DEFAULT_TYPE
) {
    companion object {
        // JWT header field names and default token type
        private const val ALG_HEADER_NAME = "alg"
        private const val TYPE_HEADER_NAME = "typ"
        /**
         * kotlinx.serialization leaves out default values unless the Json instance sets
         * encodeDefaults, so "typ" may be missing from the encoded header.
         */
        private const val DEFAULT_TYPE = "JWT"
    }
}
