/*
 * Wall-clock time since the Unix epoch, truncated to whole seconds or whole days.
 */
package com.velsavio.baconandroidsdk.internal.compat

internal object TimeUtils {
    fun epochSeconds() = System.currentTimeMillis() / 1000

    fun daysSinceEpoch() = System.currentTimeMillis() / 1000 / 60 / 60 / 24
}
