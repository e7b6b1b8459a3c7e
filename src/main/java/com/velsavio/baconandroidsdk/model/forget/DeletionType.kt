package com.velsavio.baconandroidsdk.model.forget

/**
 * The deletions the host app may request.
 */
enum class DeletionType(val code: Int) {
    UserRequested(0),
    UnderAge(1);

    companion object {
        fun fromCode(code: Int): DeletionType = entries.first { it.code == code }
    }
}
