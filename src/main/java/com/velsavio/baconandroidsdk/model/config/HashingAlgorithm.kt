package com.velsavio.baconandroidsdk.model.config

/**
 * @property jwtAlgorithm The "alg" of the offline token header.
 * @property spec The javax.crypto Mac algorithm that signs it.
 */
enum class HashingAlgorithm(val code: Int, val jwtAlgorithm: String, val spec: String) {
    HmacSHA384(0, "HS384", "HmacSHA384");

    companion object {
        fun fromCode(code: Int): HashingAlgorithm = entries.first { it.code == code }
    }
}
