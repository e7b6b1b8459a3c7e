package com.velsavio.oneringandroid.logger

import android.util.Log

/**
 * Writes to the Android log under one tag, dropping lines below the set level.
 */
class Logger {
    @Volatile
    private var defaultTag: String = "Logger"

    @Volatile
    private var logLevel: LogLevel = LogLevel.INFO

    fun setDefaultTag(tag: String) {
        defaultTag = tag
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun log(level: LogLevel, message: String) {
        if (level == LogLevel.NONE || level.priority < logLevel.priority) return
        Log.println(level.priority, defaultTag, message)
    }
}
