/*
 * Top-level shortcuts that each pass one fixed level to the private log. That function puts the
 * tag in brackets in front of the message and hands the result to the given Logger, whose own
 * level then decides whether the line prints.
 */
package com.velsavio.oneringandroid.logger.base

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger

// Level shortcuts that name the logging class in front of the message.

fun verbose(logger: Logger, message: String, tag: String) = log(logger, LogLevel.VERBOSE, message, tag)

fun debug(logger: Logger, message: String, tag: String) = log(logger, LogLevel.DEBUG, message, tag)

fun info(logger: Logger, message: String, tag: String) = log(logger, LogLevel.INFO, message, tag)

fun warn(logger: Logger, message: String, tag: String) = log(logger, LogLevel.WARN, message, tag)

fun error(logger: Logger, message: String, tag: String) = log(logger, LogLevel.ERROR, message, tag)

private fun log(logger: Logger, level: LogLevel, message: String, tag: String) {
    // An empty tag leaves the message bare, so tag "Net" with message "timeout" gives "[Net]
    // timeout", while an empty tag gives just "timeout".
    logger.log(level, if (tag.isEmpty()) message else "[$tag] $message")
}
