package com.velsavio.baconandroidsdk.internal.model.request

// Platform name string constants
const val ANDROID = "android"
/**
 * These strings equal Platform.stringValue and its serial names. Keep all three in step.
 */
const val IOS = "ios"
