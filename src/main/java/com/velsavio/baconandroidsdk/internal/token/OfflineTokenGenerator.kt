package com.velsavio.baconandroidsdk.internal.token

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.model.request.JWTHeader
import com.velsavio.baconandroidsdk.internal.model.request.JWTPayload
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.config.OfflineTokenGeneratorConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

/**
 * Builds a three-part token (header.payload.signature), signed with an HMAC keyed by
 * config.offlineTokenKey.
 */
internal class OfflineTokenGenerator(
    private val userId: String,
    private val config: OfflineTokenGeneratorConfig
) {
    /**
     * Generates a new token.
     *
     * @return The generated token based on the configuration.
     */
    @OptIn(ExperimentalEncodingApi::class)
    fun generateToken(): OfflineToken {
        val token = OfflineToken()
        LogHelper.debug(this,"JWT signature using algorithm: ${config.hashingAlgorithm.jwtAlgorithm}")
        val header = JWTHeader(algorithm = config.hashingAlgorithm.jwtAlgorithm)
        val headerJson = Json.encodeToString(JWTHeader.serializer(), header)
        LogHelper.debug(this,"Auto token decoded headers: $headerJson")
        // Each part is URL-safe Base64 without padding, as JWT requires
        val encodedHeader = base64UrlEncode(headerJson)
        LogHelper.debug(this,"Auto token encoded headers: $encodedHeader")
        // Whole epoch seconds, so iat and exp are in seconds. With currentTime 1000 and a 3600
        // expiration, exp is 4600.
        val currentTime = System.currentTimeMillis() / 1000
        val expirationTime = currentTime + config.offlineTokenExpirationTimeSecs
        // Only used for the log line below. It divides elapsed seconds by 31*24*60*60 = 2678400.
        val age = (currentTime - config.offlineDateOfBirthEpochSecs) / 31 / 24 / 60 / 60
        LogHelper.debug(this,"Date of birth: $age years")
        val payload = JWTPayload(
            audience = "client",
            subject = userId,
            issueTime = currentTime,
            expirationTime = expirationTime,
            dateOfBirthTime = config.offlineDateOfBirthEpochSecs,
            issuer = config.offlineGameId
        )
        val payloadJson = Json.encodeToString(JWTPayload.serializer(), payload)
        LogHelper.debug(this,"Auto token plain payload: $payloadJson")
        val encodedPayload = base64UrlEncode(payloadJson)
        LogHelper.debug(this,"Auto token base64 encoded payload: $encodedPayload")
        // The signature covers exactly this string, so any change to how the header or payload is
        // encoded changes the signature.
        val fullToken = "$encodedHeader.$encodedPayload"
        // Key and data are both taken as UTF-8 bytes inside hmacSign.
        val signature = hmacSign(config.offlineTokenKey, fullToken)
        LogHelper.debug(this, "Auto token plain ${config.hashingAlgorithm.spec} signature: $signature")
        val encodedSignature = base64UrlEncode(signature)
        LogHelper.debug(this, "Auto token base64 encoded ${config.hashingAlgorithm.spec} signature: $encodedSignature")
        token.token = "$fullToken.$encodedSignature"
        LogHelper.debug(this,"Generated token: ${token.token}")
        // ttl is the configured lifetime, not exp. dateCached reads the clock again, so it can be
        // a second later than iat.
        token.ttlEpochSecs = config.offlineTokenExpirationTimeSecs
        token.dateCachedEpochSecs = System.currentTimeMillis() / 1000
        return token
    }

    /**
     * Validates that the configuration has the required fields to generate a token.
     *
     * @return Failure if configuration is invalid, otherwise null.
     */
    fun validateConfig(): Failure? {
        // Checks run in order and only the first failure is returned. An empty key must be
        // rejected, because SecretKeySpec throws IllegalArgumentException for an empty key.
        if (config.offlineTokenKey.isEmpty()) {
            LogHelper.error(this,"Offline token key must be set to generate an offline token")
            return Failure(Failure.FailureType.CONFIG_TOKEN_GEN_KEY_MISSING)
        }
        if (config.offlineGameId.isEmpty()) {
            LogHelper.error(this,"Offline game id must be set to generate an offline token")
            return Failure(Failure.FailureType.CONFIG_TOKEN_GEN_GAME_ID_MISSING)
        }
        // Zero or a negative value would give exp <= iat.
        if (config.offlineTokenExpirationTimeSecs <= 0) {
            LogHelper.error(this,"offlineTokenExpirationTimeSecs must be greater than 0")
            return Failure(Failure.FailureType.CONFIG_TOKEN_GEN_INVALID_EXPIRATION)
        }
        return null
    }

    /**
     * Encode the provided byte array into a base64 URL-safe string
     *
     * @param byteArray The byte array to encode.
     * @return The encoded string.
     */
    @OptIn(ExperimentalEncodingApi::class)
    private fun base64UrlEncode(byteArray: ByteArray): String {
        // URL-safe alphabet with no '=' padding. For example, 5 bytes (40 bits) give 7 characters
        // instead of 8.
        return Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT).encode(byteArray)
    }

    /**
     * Encode the provided string into a base64 URL-safe string
     *
     * @param string The string to encode.
     * @return The encoded string.
     */
    private fun base64UrlEncode(string: String): String {
        return base64UrlEncode(string.encodeToByteArray())
    }

    /**
     * Sign the provided data with the provided key using the configured hashing algorithm.
     *
     * @param key The key used for signing.
     * @param data The data to be signed.
     * @return The signed byte array.
     */
    private fun hmacSign(key: String, data: String): ByteArray {
        LogHelper.debug(this,"HMAC using algorithm spec: ${config.hashingAlgorithm.spec}")
        // Throws NoSuchAlgorithmException if the provider has no Mac for this spec.
        val mac = Mac.getInstance(config.hashingAlgorithm.spec)
        val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), config.hashingAlgorithm.spec)
        mac.init(keySpec)
        return mac.doFinal(data.toByteArray(Charsets.UTF_8))
    }
}
