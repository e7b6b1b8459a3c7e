/*
 * Robolectric tests for the static MoPubRewardedVideosWrapper. Its init, load and show calls are
 * forwarded to MoPubRewardedVideos, and the SDK's rewarded-video listener passes load results,
 * start, close, failures, clicks and completed rewards to the engine through NativeCalls. The
 * wrapper's initialized flag and the fake SDK classes' request lists are static, so freshProcess
 * resets all three before each test. Every test calls init first; init also replays the activity
 * lifecycle into MoPub and hands the activity to Tapjoy.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.tapjoy.Tapjoy;
import com.velsavio.GameLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class MoPubRewardedVideosWrapperTest {
    /** The wrapper's init flag and the SDK's record outlive a test in the sandbox. */
    @Before
    public void freshProcess() throws Exception {
        Field initialized = MoPubRewardedVideosWrapper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The field is static, so null is passed as the target object.
        initialized.set(null, false);
        MoPubRewardedVideos.asked().clear();
        MoPub.asked().clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRewardedVideoLoadsPlaysAndRewards() throws Exception {
        Activity activity = GameLaunch.launch().get();
        // Ad unit "coins" is set up to pay a reward labelled "coins" worth 50, the values the
        // completion callback later carries.
        MoPubRewardedVideos.setUpAdUnit("coins", "coins", 50);

        assertTrue(MoPubRewardedVideosWrapper.init());
        // Keywords and the customer id reach loadRewardedVideo unchanged, as the recorded line
        // shows.
        MoPubRewardedVideosWrapper.load("coins", "level:3", "player-1");
        assertEquals("coins", GameLaunch.awaitNative("onRewardedVideoLoadSuccess").arg(0));

        // The second argument is passed unchanged to showRewardedVideo.
        MoPubRewardedVideosWrapper.show("coins", "match-9");
        assertEquals("coins", GameLaunch.awaitNative("onRewardedVideoStarted").arg(0));
        GameLaunch.awaitNative("onRewardedVideoClosed");
        // Completion is read rather than awaited, because it has already been recorded by the time
        // the close arrives.
        assertEquals(Arrays.asList("coins", "coins", 50), NativeCalls.named("onRewardedVideoCompleted").get(0).args);

        assertEquals(Arrays.asList("initializeRewardedVideo", "loadRewardedVideo coins level:3 player-1",
                "showRewardedVideo coins match-9"), MoPubRewardedVideos.asked());
        // init replays the lifecycle into MoPub in create, start, resume order.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), MoPub.asked());
        assertSame(activity, Tapjoy.getActivity());
    }

    @Test
    public void failuresAndClicksReachTheEngine() throws Exception {
        GameLaunch.launch();
        MoPubRewardedVideosWrapper.init();

        // An unknown ad unit fails with NO_FILL, and the error code reaches the engine as a
        // string.
        MoPubRewardedVideosWrapper.load("no-such-unit", "", "player-1");
        assertEquals(Arrays.asList("no-such-unit", MoPubErrorCode.NO_FILL.toString()),
                GameLaunch.awaitNative("onRewardedVideoLoadFailure").args);

        // A video that is not loaded is not shown: the engine hears of a playback error.
        MoPubRewardedVideosWrapper.show("no-such-unit", "");
        assertEquals(Arrays.asList("no-such-unit", MoPubErrorCode.VIDEO_NOT_AVAILABLE.toString()),
                GameLaunch.awaitNative("onRewardedVideoPlaybackError").args);

        // The listener is fetched from the SDK and called directly, the way a network would report
        // a click.
        MoPubRewardedVideos.getRewardedVideoListener().onRewardedVideoClicked("coins");
        assertEquals("coins", GameLaunch.awaitNative("onRewardedVideoClicked").arg(0));
    }

    @Test
    public void onlyASuccessfulRewardForSomeAdUnitReachesTheEngine() throws Exception {
        GameLaunch.launch();
        MoPubRewardedVideosWrapper.init();
        // Lets queued main-looper work finish before the registered listener is read.
        idle();
        MoPubRewardedVideoListener listener = MoPubRewardedVideos.getRewardedVideoListener();

        // A failed reward is dropped even though it names an ad unit.
        listener.onRewardedVideoCompleted(Collections.singleton("coins"), MoPubReward.failure());
        // A successful reward is dropped when the set of ad units it belongs to is empty.
        listener.onRewardedVideoCompleted(new HashSet<String>(), MoPubReward.success("coins", 10));
        assertTrue(NativeCalls.named("onRewardedVideoCompleted").isEmpty());
    }

    @Test
    public void initRunsOnce() throws Exception {
        GameLaunch.launch();

        assertTrue(MoPubRewardedVideosWrapper.init());
        // A second init still returns true but makes no further SDK or lifecycle calls, as the
        // single entries below show.
        assertTrue(MoPubRewardedVideosWrapper.init());
        idle();

        assertEquals(Arrays.asList("initializeRewardedVideo"), MoPubRewardedVideos.asked());
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), MoPub.asked());
    }
}
