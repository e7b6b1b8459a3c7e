// Stand-in for the native game engine's MoPub interstitial callbacks: records each call.
package engine;

import com.velsavio.ads.MoPubInterstitialWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies instead of MoPubInterstitialWrapper's, so each only logs to
 * NativeCalls.
 */
@Implements(MoPubInterstitialWrapper.class)
public class ShadowMoPubInterstitialWrapper {
    @Implementation
    protected void onInterstitialClicked(long nativeReference, String providerName) {
        NativeCalls.record("onInterstitialClicked", nativeReference, providerName);
    }

    @Implementation
    protected void onInterstitialDismissed(long nativeReference, String providerName) {
        NativeCalls.record("onInterstitialDismissed", nativeReference, providerName);
    }

    @Implementation
    protected void onInterstitialLoadFailed(long nativeReference, String providerName) {
        NativeCalls.record("onInterstitialLoadFailed", nativeReference, providerName);
    }

    @Implementation
    protected void onInterstitialLoaded(long nativeReference, String providerName) {
        NativeCalls.record("onInterstitialLoaded", nativeReference, providerName);
    }

    @Implementation
    protected void onInterstitialShown(long nativeReference, String providerName) {
        NativeCalls.record("onInterstitialShown", nativeReference, providerName);
    }
}
