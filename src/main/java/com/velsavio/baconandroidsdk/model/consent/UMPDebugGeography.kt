package com.velsavio.baconandroidsdk.model.consent

/**
 * @property umpValue The debug geography value UMP's ConsentDebugSettings takes.
 */
enum class UMPDebugGeography(val umpValue: Int) {
    DISABLED(0),
    EEA(1),
    NOT_EEA(2)
}
