// Stand-in for the MoPub SDK 4.x's rewarded videos (an ad service, not rebuilt). It records what it
// is asked in asked() and answers the listener from its input, on the caller's thread, once
// initialized: an ad unit set up with setUpAdUnit loads, any other fails with NO_FILL; showing a
// loaded video starts it, and after PLAY_MILLIS on the main looper it completes with the ad unit's
// reward and closes; showing one that is not loaded is a playback error.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MoPubRewardedVideos {
    public static final long PLAY_MILLIS = 3000;

    private static final List<String> sAsked = new ArrayList<>();
    private static final Map<String, MoPubReward> sAdUnits = new HashMap<>();
    private static final Set<String> sLoaded = new HashSet<>();
    private static MoPubRewardedVideoListener sListener;

    private MoPubRewardedVideos() {
    }

    public static void initializeRewardedVideo(Activity activity, MediationSettings... settings) {
        sAsked.add("initializeRewardedVideo");
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters,
            MediationSettings... settings) {
        sAsked.add("loadRewardedVideo " + adUnitId + " " + parameters.keywords + " " + parameters.customerId);
        if (sListener == null) return;
        if (!sAdUnits.containsKey(adUnitId)) {
            sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            return;
        }
        sLoaded.add(adUnitId);
        sListener.onRewardedVideoLoadSuccess(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId, String customData) {
        sAsked.add("showRewardedVideo " + adUnitId + " " + customData);
        if (sListener == null) return;
        if (!sLoaded.remove(adUnitId)) {
            sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        sListener.onRewardedVideoStarted(adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), sAdUnits.get(adUnitId));
                sListener.onRewardedVideoClosed(adUnitId);
            }
        }, PLAY_MILLIS);
    }

    /** Sets up a rewarded ad unit on the ad server, with the reward a completed video earns. */
    public static void setUpAdUnit(String adUnitId, String rewardLabel, int rewardAmount) {
        sAdUnits.put(adUnitId, MoPubReward.success(rewardLabel, rewardAmount));
    }

    public static MoPubRewardedVideoListener getRewardedVideoListener() {
        return sListener;
    }

    /** What the SDK was asked so far, one line a call. */
    public static List<String> asked() {
        return sAsked;
    }
}
