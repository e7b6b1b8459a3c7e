/*
 * Lists age statuses, each paired with the lowercase string kept in its value.
 */
package com.velsavio.baconandroidsdk.internal.datadog

enum class AgeStatus(val value: String) {
    VERIFIED("verified"),
    SUPERVISED("supervised"),
    UNDER_13("under_13"),
    UNKNOWN("unknown")
}
