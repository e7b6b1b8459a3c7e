/*
 * Enumerates the sources an age signal can come from, each with a lowercase snake_case string
 * value.
 */
package com.velsavio.baconandroidsdk.internal.datadog

enum class AgeSourceTag(val value: String) {

    APPLE_DECLARED_AGE_RANGE("apple_declared_age_range"),
    GOOGLE_PLAY_AGE_SIGNALS("google_play_age_signals"),
    INTERNAL_SELF_DECLARATION("internal_self_declaration"),
    BACKEND("backend")
}
