package com.velsavio.baconandroidsdk.model.age

/**
 * The guardian's answer to a significant app change.
 */
enum class AgeSignificantChangeStatus(val code: Int) {
    UNKNOWN(0),
    PENDING(1),
    APPROVED(2),
    DECLINED(3);

    companion object {
        fun fromCode(code: Int): AgeSignificantChangeStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
