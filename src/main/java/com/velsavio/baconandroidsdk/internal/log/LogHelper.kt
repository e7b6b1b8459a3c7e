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
    private fun logWithLevel(level: LogLevel, event: LogEvent, formatArgs: Array<out Any>) {
        // The message is formatted before the logger sees its level, so formatting runs even when
        // output is silenced. A placeholder with no matching argument throws, while extra arguments
        // are ignored. Example: "Loaded %s in %d ms" with ("cfg", 12) gives "Loaded cfg in 12 ms".
        SdkLogger.getLogger().log(level, String.format(event.message, *formatArgs))
    }

    // Info-level logging with LogEvent and format parameters
    fun info(event: LogEvent, vararg formatArgs: Any) {
        logWithLevel(LogLevel.INFO, event, formatArgs)
    }

    // Logging at the default (info) level with LogEvent and format parameters
    fun log(event: LogEvent, vararg formatArgs: Any) {
        logWithLevel(LogLevel.INFO, event, formatArgs)
    }

    // Verbose-level logging with LogEvent and format parameters
    fun verbose(event: LogEvent, vararg formatArgs: Any) {
        logWithLevel(LogLevel.VERBOSE, event, formatArgs)
    }

    // Warning-level logging with LogEvent and format parameters
    fun warn(event: LogEvent, vararg formatArgs: Any) {
        logWithLevel(LogLevel.WARN, event, formatArgs)
    }

    // Error-level logging with LogEvent and format parameters
    fun error(event: LogEvent, vararg formatArgs: String) {
        // Only String arguments are accepted here, so error messages should use %s placeholders. A %d
        // given a String throws.
        logWithLevel(LogLevel.ERROR, event, formatArgs)
    }

    // Debug-level logging with LogEvent and format parameters
    fun debug(event: LogEvent, vararg formatArgs: Any) {
        logWithLevel(LogLevel.DEBUG, event, formatArgs)
    }

    // Function for debug logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun debug(caller: Any, message: String, tag: String = caller::class.simpleName.orEmpty()) {
        // Anonymous objects and lambdas have no simple name, so their tag falls back to an empty
        // string unless one is passed.
        baseDebug(SdkLogger.getLogger(), message, tag)
    }

    // Function for error logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun error(caller: Any, message: String, tag: String = caller::class.simpleName.orEmpty()) {
        baseError(SdkLogger.getLogger(), message, tag)
    }

    // Function for info logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun info(caller: Any, message: String, tag: String = caller::class.simpleName.orEmpty()) {
        baseInfo(SdkLogger.getLogger(), message, tag)
    }

    // Function for verbose logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun verbose(caller: Any, message: String, tag: String = caller::class.simpleName.orEmpty()) {
        baseVerbose(SdkLogger.getLogger(), message, tag)
    }

    // Function for warning logging on any object
    // Uses the object's class name as the log tag unless explicitly overridden
    fun warn(caller: Any, message: String, tag: String = caller::class.simpleName.orEmpty()) {
        baseWarn(SdkLogger.getLogger(), message, tag)
    }
}
