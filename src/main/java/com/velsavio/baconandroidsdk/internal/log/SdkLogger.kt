package com.velsavio.baconandroidsdk.internal.log

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger

// Centralized logging configuration and management for the Bacon SDK
// Provides singleton access to the configured Logger instance
object SdkLogger {

    // Default logging tag for all SDK log messages
    private const val DEFAULT_TAG = "BaconSDK"

    // Log level used when debug logs are enabled
    private val DEBUG_LEVEL = LogLevel.DEBUG

    // Log level used when debug logs are disabled (no output)
    private val SILENT_LEVEL = LogLevel.NONE

    // Singleton Logger instance configured for SDK use, silent by default
    private val logger: Logger = Logger().apply {
        setDefaultTag(DEFAULT_TAG)
        // Output stays off until setDebugLogs(true) is called.
        setLogLevel(SILENT_LEVEL)
    }

    // Returns the configured Logger instance for use throughout the Bacon SDK
    fun getLogger(): Logger = logger

    // Switches between full debug logging and silent logging
    fun setDebugLogs(debugLogs: Boolean) {
        // Only two states can be reached through this switch: everything from DEBUG up, or nothing
        // at all.
        logger.setLogLevel(if (debugLogs) DEBUG_LEVEL else SILENT_LEVEL)
    }
}
