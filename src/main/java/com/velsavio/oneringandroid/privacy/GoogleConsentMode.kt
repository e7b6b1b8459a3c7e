package com.velsavio.oneringandroid.privacy

/**
 * Google's consent mode signals, each granted or denied.
 */
data class GoogleConsentMode(
    val analyticsStorage: Boolean,
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean
)
