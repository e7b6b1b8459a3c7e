package com.velsavio.baconandroidsdk.model.age

/**
 * How the store came to know the user's age range.
 */
enum class AgeRangeSource(val code: Int) {
    UNKNOWN(0),
    SELF_DECLARED(1),
    ASSESSED(2),
    GUARDIAN_MANAGED(3),
    STRONGLY_VERIFIED(4);

    companion object {
        fun fromCode(code: Int): AgeRangeSource = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
