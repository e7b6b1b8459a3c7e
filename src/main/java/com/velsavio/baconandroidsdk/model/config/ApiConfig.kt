/*
 * Normalizes HTTP request settings once, at construction. It strips trailing slashes from the
 * endpoint, converts a non-negative timeout from seconds to milliseconds, and replaces missing
 * values with defaults, logging a warning for each one. The fields are internal and cannot change
 * afterwards.
 */
package com.velsavio.baconandroidsdk.model.config

import com.velsavio.baconandroidsdk.internal.log.LogHelper

class ApiConfig(
    endpointUrl: String,
    country: String? = null,
    includePlatformData: Boolean? = null,
    fetchTimeoutSeconds: Int? = null
) {
    internal val endpointUrl: String
    internal val country: String?
    internal val fetchTimeoutMilliseconds: Int
    internal val includePlatformData: Boolean

    init {
        // Removes every trailing slash, so "a/b//" becomes "a/b".
        this.endpointUrl = endpointUrl.trimEnd('/')
        this.country = country

        if (fetchTimeoutSeconds != null && fetchTimeoutSeconds >= 0) {
            // Zero is accepted, and 15 seconds gives 15000 ms. A null or negative value falls
            // through to the 10000 ms default.
            this.fetchTimeoutMilliseconds = fetchTimeoutSeconds * 1000
        } else {
            this.fetchTimeoutMilliseconds = 10000
            LogHelper.warn(this, "Using default http request timeout of 10000 milliseconds.")
        }

        if (includePlatformData == null) {
            this.includePlatformData = false
            LogHelper.warn(this, "Not including platform data on http requests for consent policies fetching.")
        } else {
            this.includePlatformData = includePlatformData
        }
    }

    companion object
}
