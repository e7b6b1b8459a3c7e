/*
 * Consent states, serialized by entry name; each has a fixed code from 0 to 5.
 */
package com.velsavio.baconandroidsdk.model.consent

import kotlinx.serialization.Serializable

@Serializable
enum class UserConsent(val code: Int) {
    UNKNOWN(0),
    BOOL_IMPLICITLY_GIVEN(1),
    REQUIRED_PRESENTING(2),
    TCF(3),
    BOOL_GIVEN(4),
    BOOL_DENIED(5)
}
