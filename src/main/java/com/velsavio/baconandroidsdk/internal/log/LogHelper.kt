package com.velsavio.baconandroidsdk.internal.log

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.base.debug as baseDebug
import com.velsavio.oneringandroid.logger.base.error as baseError
import com.velsavio.oneringandroid.logger.base.info as baseInfo
import com.velsavio.oneringandroid.logger.base.verbose as baseVerbose
import com.velsavio.oneringandroid.logger.base.warn as baseWarn

// Logging utility for Bacon SDK
// Provides LogEvent-based logging with format string support
// The object-taking functions provide convenient syntax for class-specific logging
// Tags default to the calling object's class name

object LogHelper {
    // Core logging method that handles direct level specification with format strings
    // Formats messages using String.format() and routes them to the SDK logger at the given level
    private fun logWithLevel(level: LogLevel, property: LogEvent, completions: Array<out Any>) {
        // The message is formatted before the logger sees its level, so formatting runs even when
        // output is silenced. A placeholder with no matching argument throws, while extra arguments
        // are ignored. Example: "Loaded %s in %d ms" with ("cfg", 12) gives "Loaded cfg in 12 ms".
        SdkLogger.getLogger().log(level, String.format(property.message, *completions))
    }

    // Info-level logging with LogEvent and format parameters
    fun info(property: LogEvent, vararg completions: Any) {
        logWithLevel(LogLevel.INFO, property, completions)
    }

    // Logging at the default (info) level with LogEvent and format parameters
    fun log(property: LogEvent, vararg completions: Any) {
        logWithLevel(LogLevel.INFO, property, completions)
    }

    // Verbose-level logging with LogEvent and format parameters
    fun verbose(property: LogEvent, vararg completions: Any) {
        logWithLevel(LogLevel.VERBOSE, property, completions)
    }

    // Warning-level logging with LogEvent and format parameters
    fun warn(property: LogEvent, vararg completions: Any) {
        logWithLevel(LogLevel.WARN, property, completions)
    }

    // Error-level logging with LogEvent and format parameters
    fun error(property: LogEvent, vararg completions: String) {
        // Only String arguments are accepted here, so error messages should use %s placeholders. A %d
        // given a String throws.
        logWithLevel(LogLevel.ERROR, property, completions)
    }

    // Debug-level logging with LogEvent and format parameters
    fun debug(property: LogEvent, vararg completions: Any) {
        logWithLevel(LogLevel.DEBUG, property, completions)
    }

    // Function for debug logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun debug(tag: Any, str: String, className: String = tag::class.simpleName.orEmpty()) {
        // Anonymous objects and lambdas have no simple name, so their tag falls back to an empty
        // string unless one is passed.
        baseDebug(SdkLogger.getLogger(), str, className)
    }

    // Function for error logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun error(tag: Any, str: String, className: String = tag::class.simpleName.orEmpty()) {
        baseError(SdkLogger.getLogger(), str, className)
    }

    // Function for info logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun info(tag: Any, str: String, className: String = tag::class.simpleName.orEmpty()) {
        baseInfo(SdkLogger.getLogger(), str, className)
    }

    // Function for verbose logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun verbose(tag: Any, str: String, className: String = tag::class.simpleName.orEmpty()) {
        baseVerbose(SdkLogger.getLogger(), str, className)
    }

    // Function for warning logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun warn(tag: Any, str: String, className: String = tag::class.simpleName.orEmpty()) {
        baseWarn(SdkLogger.getLogger(), str, className)
    }
}
