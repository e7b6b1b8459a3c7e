package com.velsavio.oneringandroid.utils

object Utils {
    private const val BASE_DELAY_MILLIS = 1000L

    /**
     * The wait before retry number [attempt] (from 1): one second, doubled for each later attempt.
     */
    fun calculateExponentialBackoffDelay(attempt: Int): Long =
        BASE_DELAY_MILLIS shl (attempt - 1).coerceIn(0, 30)
}
