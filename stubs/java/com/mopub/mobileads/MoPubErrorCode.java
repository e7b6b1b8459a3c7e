// Stand-in for the MoPub SDK 4.x's error codes (an ad service, not rebuilt); each reads as its
// message text.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ad was found for this ad unit."),
    INTERNAL_ERROR("The ad could not be served."),
    VIDEO_NOT_AVAILABLE("No video is loaded for this ad unit.");

    private final String mMessage;

    MoPubErrorCode(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
