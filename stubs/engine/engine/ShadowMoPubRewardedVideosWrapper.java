// Stand-in for the native game engine's MoPub rewarded video callbacks: records each call.
package engine;

import com.velsavio.ads.MoPubRewardedVideosWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these static bodies instead of the wrapper's, so each only logs to NativeCalls.
 */
@Implements(MoPubRewardedVideosWrapper.class)
public class ShadowMoPubRewardedVideosWrapper {
    @Implementation
    protected static void onRewardedVideoLoadSuccess(String adUnitId) {
        NativeCalls.record("onRewardedVideoLoadSuccess", adUnitId);
    }

    @Implementation
    protected static void onRewardedVideoLoadFailure(String adUnitId, String errorCode) {
        NativeCalls.record("onRewardedVideoLoadFailure", adUnitId, errorCode);
    }

    @Implementation
    protected static void onRewardedVideoStarted(String adUnitId) {
        NativeCalls.record("onRewardedVideoStarted", adUnitId);
    }

    @Implementation
    protected static void onRewardedVideoPlaybackError(String adUnitId, String errorCode) {
        NativeCalls.record("onRewardedVideoPlaybackError", adUnitId, errorCode);
    }

    @Implementation
    protected static void onRewardedVideoClicked(String adUnitId) {
        NativeCalls.record("onRewardedVideoClicked", adUnitId);
    }

    @Implementation
    protected static void onRewardedVideoClosed(String adUnitId) {
        NativeCalls.record("onRewardedVideoClosed", adUnitId);
    }

    @Implementation
    protected static void onRewardedVideoCompleted(String adUnitId, String label, int amount) {
        NativeCalls.record("onRewardedVideoCompleted", adUnitId, label, amount);
    }
}
