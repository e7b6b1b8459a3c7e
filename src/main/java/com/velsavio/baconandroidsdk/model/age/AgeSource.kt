package com.velsavio.baconandroidsdk.model.age

/**
 * Where an age assessment came from.
 */
enum class AgeSource(val code: Int) {
    APPLE_DECLARED_AGE_RANGE(0),
    GOOGLE_PLAY_AGE_SIGNALS(1),
    INTERNAL_SELF_DECLARATION(2),
    BACKEND(3)
}
