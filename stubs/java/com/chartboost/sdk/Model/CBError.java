// Stand-in for the Chartboost SDK's error kinds (an ad service, not rebuilt): the reasons the
// Chartboost stand-in gives when it cannot load an ad or record a click.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        FIRST_SESSION_INTERSTITIALS_DISABLED,
        INVALID_LOCATION,
        NO_AD_FOUND
    }

    public enum CBClickError {
        URI_INVALID,
        URI_UNRECOGNIZED
    }
}
