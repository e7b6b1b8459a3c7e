// Stand-in for the MoPub SDK 4.x's custom event adapter (an ad service, not rebuilt): holds the
// custom event serving a loaded interstitial, privately, as the SDK does.
package com.mopub.mobileads;

class CustomEventInterstitialAdapter {
    private final CustomEventInterstitial mCustomEventInterstitial;

    CustomEventInterstitialAdapter(CustomEventInterstitial customEventInterstitial) {
        mCustomEventInterstitial = customEventInterstitial;
    }
}
