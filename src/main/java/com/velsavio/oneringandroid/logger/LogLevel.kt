package com.velsavio.oneringandroid.logger

import android.util.Log

/**
 * Levels in rising order; a logger set to a level prints that level and the ones above it, and
 * NONE prints nothing.
 */
enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    NONE(Int.MAX_VALUE)
}
