/*
 * Serialized by entry name. fromCode maps 0 or 1 back and throws NoSuchElementException for any
 * other code.
 */
package com.velsavio.baconandroidsdk.model.consent

import kotlinx.serialization.Serializable

@Serializable
enum class ConsentType(val code: Int) {
    PrivacyPolicy(0),
    TargetedAds(1);

    companion object {
        fun fromCode(code: Int): ConsentType = entries.first { it.code == code }
    }
}
