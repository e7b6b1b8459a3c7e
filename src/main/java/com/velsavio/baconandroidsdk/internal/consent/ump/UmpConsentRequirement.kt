package com.velsavio.baconandroidsdk.internal.consent.ump

/**
 * Requirement status as decided by the UMP SDK.
 */
internal enum class UmpConsentRequirement {
    /**
     * UNKNOWN is a separate value and is not the same as NOT_REQUIRED.
     */
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED
}
