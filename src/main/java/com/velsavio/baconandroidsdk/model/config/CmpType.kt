package com.velsavio.baconandroidsdk.model.config

/**
 * The consent management platform used for IAB consent.
 */
enum class CmpType(val code: Int) {
    UMP(0);

    companion object {
        fun fromCode(code: Int): CmpType = entries.first { it.code == code }
    }
}
