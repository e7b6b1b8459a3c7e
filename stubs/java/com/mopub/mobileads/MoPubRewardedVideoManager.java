// Stand-in for the MoPub SDK 4.x's rewarded video manager (an ad service, not rebuilt): only the
// parameters of a load request.
package com.mopub.mobileads;

import android.location.Location;

public final class MoPubRewardedVideoManager {
    public static final class RequestParameters {
        public final String keywords;
        public final Location location;
        public final String customerId;

        public RequestParameters(String keywords, Location location, String customerId) {
            this.keywords = keywords;
            this.location = location;
            this.customerId = customerId;
        }
    }
}
