/*
 * Maps ConsentPopupType to and from the strings "mc", "iab" and "unknown" by plugging two private
 * mappers into EnumSerializer, with Unknown as the fallback.
 */
package com.velsavio.baconandroidsdk.internal.json

import com.velsavio.baconandroidsdk.model.consent.ConsentPopupType

internal class ConsentPopupTypeSerializer :
    EnumSerializer<ConsentPopupType>(
        ConsentPopupType::class,
        ConsentPopupType.Unknown,
        ::fromSerialName,
        ::toSerialName,
    ) {
    companion object {
        /**
         * Any unmatched string already maps to Unknown here, so EnumSerializer's null fallback is
         * never used by this type.
         */
        private fun fromSerialName(serialName: String): ConsentPopupType =
            when (serialName) {
                "mc" -> ConsentPopupType.Mc
                "iab" -> ConsentPopupType.Iab
                "unknown" -> ConsentPopupType.Unknown
                else -> ConsentPopupType.Unknown
            }

        /**
         * An exhaustive when, so a new enum constant fails to compile until it gets a branch.
         */
        private fun toSerialName(value: ConsentPopupType): String =
            when (value) {
                ConsentPopupType.Unknown -> "unknown"
                ConsentPopupType.Mc -> "mc"
                ConsentPopupType.Iab -> "iab"
            }
    }
}
