/*
 * Tests ChartboostWrapper against the Chartboost class's record of what it was asked and against
 * NativeCalls. freshProcess resets the wrapper's statics and the SDK before each test. Each test
 * then launches the game activity, drives the wrapper and advances the main looper until the
 * expected native callback arrives. It compares either Chartboost.asked or the ordered native call
 * names. Delegates set through setDelegate are checked to receive each SDK callback before the
 * engine, with should* answers combined across them.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.NativeCalls;
import engine.ShadowNativeChartboostDelegate;

@RunWith(RobolectricTestRunner.class)
public class ChartboostWrapperTest {
    /** ChartboostWrapper's statics and the SDK's outlive a test in the sandbox: start each afresh. */
    @Before
    public void freshProcess() throws Exception {
        // Clearing initialized lets init start Chartboost again; without it only the first test in
        // the sandbox would see startWithAppId.
        setStatic("initialized", false);
        // A new proxy drops delegates registered by earlier tests.
        setStatic("delegateProxy", new ChartboostDelegateProxy());
        Chartboost.reset();
        // Native should* callbacks answer true unless a test sets this to false.
        ShadowNativeChartboostDelegate.shouldAnswer = true;
    }

    /**
     * Writes a private static of ChartboostWrapper by reflection; if that field is renamed this
     * throws NoSuchFieldException and every test fails in setup.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = ChartboostWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle() {
        // Runs whatever is due on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only names, in recorded order, so tests compare call sequences without their
     * arguments.
     */
    private static List<String> nativeNames() {
        List<String> names = new ArrayList<>();
        for (NativeCalls.Call call : NativeCalls.all()) names.add(call.name);
        return names;
    }

    @Test
    public void initStartsChartboostOnceAndCachesThroughTheEngine() throws Exception {
        GameLaunch.launch();

        ChartboostWrapper.init("app-id", "app-signature");
        // The second init must be ignored: the expected log holds one startWithAppId, with the
        // first id.
        ChartboostWrapper.init("other-id", "other-signature");
        ChartboostWrapper.cacheInterstitial("Default");

        assertEquals("Default", GameLaunch.awaitNative("didCacheInterstitial").arg(0));
        // launch has already resumed the activity, yet the SDK is expected to be told onCreate,
        // onStart and onResume right after startWithAppId.
        assertEquals(Arrays.asList("startWithAppId app-id app-signature", "onCreate", "onStart", "onResume",
                "cacheInterstitial Default"), Chartboost.asked());
    }

    @Test
    public void showDisplaysTheCachedInterstitialUntilItCloses() throws Exception {
        GameLaunch.launch();
        ChartboostWrapper.init("app-id", "app-signature");
        ChartboostWrapper.cacheInterstitial("Level End");
        ChartboostWrapper.showInterstitial("Level End");

        // Waits for the last callback of a full show so that the list below is complete.
        GameLaunch.awaitNative("didDismissInterstitial");

        // Each should* is followed by its will*, and showing the cached ad sends no second
        // request.
        assertEquals(Arrays.asList("shouldRequestInterstitial", "willRequestInterstitial", "didCacheInterstitial",
                "shouldDisplayInterstitial", "willDisplayInterstitial", "didDisplayInterstitial",
                "didCloseInterstitial", "didDismissInterstitial"), nativeNames());
    }

    @Test
    public void settersReachChartboost() throws Exception {
        GameLaunch.launch();
        ChartboostWrapper.init("app-id", "app-signature");
        // Runs what init left on the main looper before the setters are used.
        idle();

        ChartboostWrapper.setShouldDisplayLoadingViewForMoreApps(false);
        assertFalse(Chartboost.getShouldDisplayLoadingViewForMoreApps());

        ChartboostWrapper.setAutoCacheAds(true);
        ChartboostWrapper.cacheInterstitial("Default");
        ChartboostWrapper.showInterstitial("Default");
        GameLaunch.awaitNative("didDismissInterstitial");
        // With auto-caching on, dismissing the shown ad starts another caching; idling lets it
        // report, which brings didCacheInterstitial to 2.
        idle();
        assertEquals(2, NativeCalls.named("didCacheInterstitial").size());

        ChartboostWrapper.setShouldRequestInterstitialsInFirstSession(false);
        ChartboostWrapper.cacheInterstitial("Pause");
        NativeCalls.Call failed = GameLaunch.awaitNative("didFailToLoadInterstitial");
        // The failure's enum error reaches the engine as its name, next to the location.
        assertEquals(Arrays.asList("Pause", "FIRST_SESSION_INTERSTITIALS_DISABLED"), failed.args);
    }

    /** Records, in the engine stand-in's record, each callback it gets, so the order shows. */
    private static final class Recorder extends ChartboostDelegate {
        /**
         * Prefix for recorded names, so calls from two recorders can be told apart.
         */
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        /**
         * Always returns true, so a Recorder agrees to every should* and leaves the decision to
         * the delegates after it and the engine.
         */
        private boolean record(String method, Object... args) {
            NativeCalls.record(name + "." + method, args);
            return true;
        }

        @Override public boolean shouldRequestInterstitial(String l) { return record("shouldRequestInterstitial", l); }
        @Override public boolean shouldDisplayInterstitial(String l) { return record("shouldDisplayInterstitial", l); }
        @Override public boolean shouldRequestMoreApps(String l) { return record("shouldRequestMoreApps", l); }
        @Override public boolean shouldDisplayMoreApps(String l) { return record("shouldDisplayMoreApps", l); }
        @Override public boolean shouldDisplayRewardedVideo(String l) { return record("shouldDisplayRewardedVideo", l); }
        @Override public void didCacheInterstitial(String l) { record("didCacheInterstitial", l); }
        @Override public void didCacheMoreApps(String l) { record("didCacheMoreApps", l); }
        @Override public void didCacheRewardedVideo(String l) { record("didCacheRewardedVideo", l); }
        @Override public void didCacheInPlay(String l) { record("didCacheInPlay", l); }
        @Override public void didFailToLoadInterstitial(String l, CBError.CBImpressionError e) { record("didFailToLoadInterstitial", l, e); }
        @Override public void didFailToLoadMoreApps(String l, CBError.CBImpressionError e) { record("didFailToLoadMoreApps", l, e); }
        @Override public void didFailToLoadRewardedVideo(String l, CBError.CBImpressionError e) { record("didFailToLoadRewardedVideo", l, e); }
        @Override public void didFailToLoadInPlay(String l, CBError.CBImpressionError e) { record("didFailToLoadInPlay", l, e); }
        @Override public void didFailToRecordClick(String l, CBError.CBClickError e) { record("didFailToRecordClick", l, e); }
        @Override public void didDisplayInterstitial(String l) { record("didDisplayInterstitial", l); }
        @Override public void didDisplayMoreApps(String l) { record("didDisplayMoreApps", l); }
        @Override public void didDisplayRewardedVideo(String l) { record("didDisplayRewardedVideo", l); }
        @Override public void willDisplayVideo(String l) { record("willDisplayVideo", l); }
        @Override public void didClickInterstitial(String l) { record("didClickInterstitial", l); }
        @Override public void didClickMoreApps(String l) { record("didClickMoreApps", l); }
        @Override public void didClickRewardedVideo(String l) { record("didClickRewardedVideo", l); }
        @Override public void didCloseInterstitial(String l) { record("didCloseInterstitial", l); }
        @Override public void didCloseMoreApps(String l) { record("didCloseMoreApps", l); }
        @Override public void didCloseRewardedVideo(String l) { record("didCloseRewardedVideo", l); }
        @Override public void didDismissInterstitial(String l) { record("didDismissInterstitial", l); }
        @Override public void didDismissMoreApps(String l) { record("didDismissMoreApps", l); }
        @Override public void didDismissRewardedVideo(String l) { record("didDismissRewardedVideo", l); }
        @Override public void didCompleteRewardedVideo(String l, int reward) { record("didCompleteRewardedVideo", l, reward); }
        @Override public void didPauseClickForConfirmation() { record("didPauseClickForConfirmation"); }
        @Override public void didPauseClickForConfirmation(Activity a) { record("didPauseClickForConfirmation", a); }
    }

    @Test
    public void everyCallbackReachesTheJavaDelegatesInOrderAndThenTheEngine() throws Exception {
        Activity activity = GameLaunch.launch().get();
        Recorder first = new Recorder("first");
        ChartboostWrapper.setDelegate(first);
        ChartboostWrapper.setDelegate(new Recorder("second"));
        // Registering first again neither adds a duplicate nor moves it: each callback below is
        // expected once in first, then second.
        ChartboostWrapper.setDelegate(first);
        ChartboostWrapper.init("app-id", "app-signature");
        idle();
        // The delegate the wrapper gave the SDK; the loop calls it directly, as the SDK would.
        ChartboostDelegate sdkDelegate = Chartboost.getDelegate();

        // Walks every public callback ChartboostDelegate declares, so a callback added to that
        // class is covered too; each pass clears the record first.
        for (Method callback : ChartboostDelegate.class.getDeclaredMethods()) {
            if (!Modifier.isPublic(callback.getModifiers())) continue;
            NativeCalls.clear();
            Class<?>[] types = callback.getParameterTypes();
            Object[] args = new Object[types.length];
            List<Object> nativeArgs = new ArrayList<>();
            for (int i = 0; i < types.length; i++) {
                // Fills parameters by type: each location is "Default", a reward is 25, an
                // Activity is the launched one, an impression error is NO_AD_FOUND, and anything
                // else gets URI_INVALID.
                if (types[i] == String.class) args[i] = "Default";
                else if (types[i] == int.class) args[i] = 25;
                else if (types[i] == Activity.class) args[i] = activity;
                else if (types[i] == CBError.CBImpressionError.class) args[i] = CBError.CBImpressionError.NO_AD_FOUND;
                else args[i] = CBError.CBClickError.URI_INVALID;
                // The engine is expected to receive enums as their names, for example
                // "NO_AD_FOUND".
                nativeArgs.add(args[i] instanceof Enum ? args[i].toString() : args[i]);
            }

            Object answer = callback.invoke(sdkDelegate, args);

            String name = callback.getName();
            List<String> expected = new ArrayList<>(Arrays.asList("first." + name, "second." + name));
            // The no-argument didPauseClickForConfirmation is expected to stop at the Java
            // delegates; its Activity overload, like every other callback, also reaches the
            // engine.
            if (types.length > 0 || !name.equals("didPauseClickForConfirmation")) expected.add(name);
            // A should* that every party answers true is followed by the engine getting the
            // matching will*, for example shouldRequestInterstitial then willRequestInterstitial.
            if (name.startsWith("should")) {
                expected.add(name.replace("should", "will"));
                assertEquals(name, true, answer);
            }
            assertEquals(expected, nativeNames());
            // Arguments are compared only for the engine call named after the callback, not for
            // the delegates' or the will* entries.
            if (expected.contains(name)) assertEquals(name, nativeArgs, NativeCalls.named(name).get(0).args);
        }
    }

    @Test
    public void shouldAnswersCombineTheDelegatesAndTheEngine() throws Exception {
        GameLaunch.launch();
        ChartboostWrapper.init("app-id", "app-signature");
        idle();
        ChartboostDelegate sdkDelegate = Chartboost.getDelegate();

        // Every delegate agrees with the default: the engine decides, and a no sends no will*.
        ShadowNativeChartboostDelegate.shouldAnswer = false;
        assertFalse(sdkDelegate.shouldRequestMoreApps("Default"));
        // The engine was asked once and its false became the answer, with no willRequestMoreApps
        // after it.
        assertEquals(Arrays.asList("shouldRequestMoreApps"), nativeNames());

        // A delegate that says no decides at once: neither later delegates nor the engine are asked.
        NativeCalls.clear();
        ShadowNativeChartboostDelegate.shouldAnswer = true;
        ChartboostWrapper.setDelegate(new ChartboostDelegate() {
            @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                return false;
            }
        });
        ChartboostWrapper.setDelegate(new Recorder("later"));
        assertFalse(sdkDelegate.shouldDisplayRewardedVideo("Default"));
        // The refusing delegate leaves the more-apps callback at its default, so this call reaches
        // the later Recorder, the engine and then will*. The rewarded-video call above left no
        // record at all.
        assertTrue(sdkDelegate.shouldDisplayMoreApps("Default"));
        assertEquals(Arrays.asList("later.shouldDisplayMoreApps", "shouldDisplayMoreApps", "willDisplayMoreApps"),
                nativeNames());
    }

    @Test
    public void startAndResumeReachChartboostOnceUntilTheMatchingStopOrPause() {
        // Only reset here: the activity is built by hand so that each lifecycle step is
        // controlled.
        GameLaunch.reset();
        // The activity is created but not started when init runs, so the SDK is expected to get
        // onCreate and nothing more until start.
        ActivityController<SoccerStarsActivity> controller = Robolectric.buildActivity(SoccerStarsActivity.class).create();
        ChartboostWrapper.init("app-id", "app-signature");
        idle();

        controller.start().resume();
        controller.pause().resume();
        // Each pause and resume pair is forwarded once; restart itself is not forwarded, only the
        // onStart that follows it.
        controller.pause().stop().restart().resume();
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("startWithAppId app-id app-signature", "onCreate", "onStart", "onResume",
                "onPause", "onResume", "onPause", "onStop", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
                Chartboost.asked());
    }

    @Test
    public void aBackPressThatClosesAnAdIsConsumedDownAndUp() throws Exception {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        ChartboostWrapper.init("app-id", "app-signature");
        ChartboostWrapper.cacheInterstitial("Default");
        ChartboostWrapper.showInterstitial("Default");
        GameLaunch.awaitNative("didDisplayInterstitial");

        // The down event closes the shown ad and is consumed.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, NativeCalls.named("didCloseInterstitial").size());
        // The matching up must be consumed as well, and the activity must not start finishing.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // With no ad on screen the back press goes on to the game, which closes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
