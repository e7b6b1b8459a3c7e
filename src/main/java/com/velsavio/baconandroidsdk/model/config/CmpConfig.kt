/*
 * Pairs the chosen consent platform with the under-age-of-consent flag.
 */
package com.velsavio.baconandroidsdk.model.config

class CmpConfig(
    val cmpType: CmpType,
    val underAgeOfConsent: Boolean
)
