/*
 * fromCode maps a stored code back to a status; any code outside 0 to 3 gives UNKNOWN instead of
 * failing.
 */
package com.velsavio.baconandroidsdk.model.age

enum class AgeUserStatus(val code: Int) {
    VERIFIED(0),
    SUPERVISED(1),
    UNDER_13(2),
    UNKNOWN(3);

    companion object {
        fun fromCode(code: Int): AgeUserStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
