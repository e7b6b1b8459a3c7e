// Stand-in for the MoPub SDK 4.x's mediation custom event (an ad service, not rebuilt): the ad
// network that serves an interstitial, known by its class.
package com.mopub.mobileads;

public abstract class CustomEventInterstitial {
}
