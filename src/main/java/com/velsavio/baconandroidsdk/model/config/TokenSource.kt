package com.velsavio.baconandroidsdk.model.config

/**
 * Where the user token comes from: given by the host app, or generated offline by the SDK.
 */
enum class TokenSource(val code: Int) {
    EXTERNAL(0),
    AUTO_GENERATED(1);

    companion object {
        fun fromCode(code: Int): TokenSource = entries.first { it.code == code }
    }
}
