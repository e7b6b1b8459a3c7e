/*
 * Serialized through ConsentPopupTypeSerializer instead of the default by-name form, so that
 * serializer decides the wire format.
 */
package com.velsavio.baconandroidsdk.model.consent

import com.velsavio.baconandroidsdk.internal.json.ConsentPopupTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = ConsentPopupTypeSerializer::class)
enum class ConsentPopupType(val code: Int) {
    Unknown(0),
    Mc(1),
    Iab(2)
}
