/*
 * Serialized by kotlinx.serialization under each entry's name; code is a separate integer from 0
 * to 4.
 */
package com.velsavio.baconandroidsdk.model.consent

import kotlinx.serialization.Serializable

@Serializable
enum class ConsentFormBehaviourType(val code: Int) {
    ALWAYS_YES(0),
    ALWAYS_NO(1),
    EXPLICIT_ASK(2),
    IMPLICIT_YES(3),
    IMPLICIT_NO(4)
}
