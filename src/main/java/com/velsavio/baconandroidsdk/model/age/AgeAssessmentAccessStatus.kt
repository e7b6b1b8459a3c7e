package com.velsavio.baconandroidsdk.model.age

/**
 * Whether the store shared the user's age signals.
 */
enum class AgeAssessmentAccessStatus(val code: Int) {
    SHARED(0),
    NOT_SHARED(1),
    VERIFICATION_REQUIRED(2),
    UNKNOWN(3);

    companion object {
        fun fromCode(code: Int): AgeAssessmentAccessStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
