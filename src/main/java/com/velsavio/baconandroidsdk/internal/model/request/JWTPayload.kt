package com.velsavio.baconandroidsdk.internal.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// JWT Payload structure
// Serializable for JWT creation and validation operations
@Serializable
data class JWTPayload(
    // Audience claim: recipient the JWT is intended for
    // Mapped to 'aud' claim
    @SerialName(AUDIENCE_CLAIM)
    val audience: String,

    // Subject claim: subject of the JWT
    // Mapped to 'sub' claim
    @SerialName(SUBJECT_CLAIM)
    val subject: String,

    // IssuedAt claim: timestamp indicating when the JWT was issued
    // Mapped to 'iat' claim
    @SerialName(ISSUED_AT_CLAIM)
    val issueTime: Long,

    // Expiration claim: timestamp indicating when the JWT expires
    // Mapped to 'exp' claim
    @SerialName(EXPIRATION_CLAIM)
    val expirationTime: Long,

    // Date of birth timestamp
    // Mapped to 'dob' claim
    @SerialName(DATE_OF_BIRTH_CLAIM)
    val dateOfBirthTime: Long,

    // Issuer claim: issuer of the JWT
    // Mapped to 'iss' claim
    @SerialName(ISSUER_CLAIM)
    val issuer: String
) {
    /**
     * The JSON keys come only from these strings. Properties can be renamed freely, but editing a
     * value here changes the encoded claim names.
     */
    companion object {
        // JWT payload claim names
        private const val SUBJECT_CLAIM = "sub"
        private const val AUDIENCE_CLAIM = "aud"
        private const val ISSUED_AT_CLAIM = "iat"
        private const val EXPIRATION_CLAIM = "exp"
        /**
         * "dob" is not a registered JWT claim, so the receiving side has to know this name.
         */
        private const val DATE_OF_BIRTH_CLAIM = "dob"
        private const val ISSUER_CLAIM = "iss"

        /**
         * Public, unlike the claim names, so code outside this class can refer to it.
         */
        const val CLIENT = "client"

    }
}
