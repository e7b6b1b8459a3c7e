// Stand-in for the native game engine's Chartboost callbacks: records each call. Its should*
// answer is shouldAnswer, which a test may set.
package engine;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bound by class name; Robolectric runs these bodies instead of the delegate's, so each only logs
 * to NativeCalls, and every should* call returns shouldAnswer whatever the location.
 */
@Implements(className = "com.velsavio.ads.NativeChartboostDelegate")
public class ShadowNativeChartboostDelegate {
    public static boolean shouldAnswer = true;

    @Implementation
    protected static void didCacheInPlay(String location) {
        NativeCalls.record("didCacheInPlay", location);
    }

    @Implementation
    protected static void didCacheInterstitial(String location) {
        NativeCalls.record("didCacheInterstitial", location);
    }

    @Implementation
    protected static void didCacheMoreApps(String location) {
        NativeCalls.record("didCacheMoreApps", location);
    }

    @Implementation
    protected static void didCacheRewardedVideo(String location) {
        NativeCalls.record("didCacheRewardedVideo", location);
    }

    @Implementation
    protected static void didClickInterstitial(String location) {
        NativeCalls.record("didClickInterstitial", location);
    }

    @Implementation
    protected static void didClickMoreApps(String location) {
        NativeCalls.record("didClickMoreApps", location);
    }

    @Implementation
    protected static void didClickRewardedVideo(String location) {
        NativeCalls.record("didClickRewardedVideo", location);
    }

    @Implementation
    protected static void didCloseInterstitial(String location) {
        NativeCalls.record("didCloseInterstitial", location);
    }

    @Implementation
    protected static void didCloseMoreApps(String location) {
        NativeCalls.record("didCloseMoreApps", location);
    }

    @Implementation
    protected static void didCloseRewardedVideo(String location) {
        NativeCalls.record("didCloseRewardedVideo", location);
    }

    @Implementation
    protected static void didCompleteRewardedVideo(String location, int reward) {
        NativeCalls.record("didCompleteRewardedVideo", location, reward);
    }

    @Implementation
    protected static void didDismissInterstitial(String location) {
        NativeCalls.record("didDismissInterstitial", location);
    }

    @Implementation
    protected static void didDismissMoreApps(String location) {
        NativeCalls.record("didDismissMoreApps", location);
    }

    @Implementation
    protected static void didDismissRewardedVideo(String location) {
        NativeCalls.record("didDismissRewardedVideo", location);
    }

    @Implementation
    protected static void didDisplayInterstitial(String location) {
        NativeCalls.record("didDisplayInterstitial", location);
    }

    @Implementation
    protected static void didDisplayMoreApps(String location) {
        NativeCalls.record("didDisplayMoreApps", location);
    }

    @Implementation
    protected static void didDisplayRewardedVideo(String location) {
        NativeCalls.record("didDisplayRewardedVideo", location);
    }

    @Implementation
    protected static void didFailToLoadInPlay(String location, String error) {
        NativeCalls.record("didFailToLoadInPlay", location, error);
    }

    @Implementation
    protected static void didFailToLoadInterstitial(String location, String error) {
        NativeCalls.record("didFailToLoadInterstitial", location, error);
    }

    @Implementation
    protected static void didFailToLoadMoreApps(String location, String error) {
        NativeCalls.record("didFailToLoadMoreApps", location, error);
    }

    @Implementation
    protected static void didFailToLoadRewardedVideo(String location, String error) {
        NativeCalls.record("didFailToLoadRewardedVideo", location, error);
    }

    @Implementation
    protected static void didFailToRecordClick(String location, String error) {
        NativeCalls.record("didFailToRecordClick", location, error);
    }

    @Implementation
    protected static void didPauseClickForConfirmation(Activity activity) {
        NativeCalls.record("didPauseClickForConfirmation", activity);
    }

    @Implementation
    protected static boolean shouldDisplayInterstitial(String location) {
        NativeCalls.record("shouldDisplayInterstitial", location);
        return shouldAnswer;
    }

    @Implementation
    protected static boolean shouldDisplayMoreApps(String location) {
        NativeCalls.record("shouldDisplayMoreApps", location);
        return shouldAnswer;
    }

    @Implementation
    protected static boolean shouldDisplayRewardedVideo(String location) {
        NativeCalls.record("shouldDisplayRewardedVideo", location);
        return shouldAnswer;
    }

    @Implementation
    protected static boolean shouldRequestInterstitial(String location) {
        NativeCalls.record("shouldRequestInterstitial", location);
        return shouldAnswer;
    }

    @Implementation
    protected static boolean shouldRequestMoreApps(String location) {
        NativeCalls.record("shouldRequestMoreApps", location);
        return shouldAnswer;
    }

    @Implementation
    protected static void willDisplayInterstitial(String location) {
        NativeCalls.record("willDisplayInterstitial", location);
    }

    @Implementation
    protected static void willDisplayMoreApps(String location) {
        NativeCalls.record("willDisplayMoreApps", location);
    }

    @Implementation
    protected static void willDisplayRewardedVideo(String location) {
        NativeCalls.record("willDisplayRewardedVideo", location);
    }

    @Implementation
    protected static void willDisplayVideo(String location) {
        NativeCalls.record("willDisplayVideo", location);
    }

    @Implementation
    protected static void willRequestInterstitial(String location) {
        NativeCalls.record("willRequestInterstitial", location);
    }

    @Implementation
    protected static void willRequestMoreApps(String location) {
        NativeCalls.record("willRequestMoreApps", location);
    }
}
