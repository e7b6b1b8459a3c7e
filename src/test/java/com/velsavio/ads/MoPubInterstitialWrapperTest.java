/*
 * Robolectric tests that drive MoPubInterstitialWrapper through load, show, dismissal, load
 * failure, click and destruction against a recording MoPubInterstitial. They then check what the
 * engine heard through NativeCalls and what the SDK was asked, in order. Each test launches the
 * game activity with GameLaunch.launch, registers an ad unit with the custom event that serves it,
 * and waits on GameLaunch.awaitNative for each callback. MoPubInterstitial.asked() outlives a
 * test, so freshRecord empties it before each one.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.velsavio.GameLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class MoPubInterstitialWrapperTest {
    // Networks that serve through MoPub's mediation, known by their custom event's class name.
    static class ChartboostInterstitial extends CustomEventInterstitial {}
    static class FacebookInterstitial extends CustomEventInterstitial {}
    static class GooglePlayServicesInterstitial extends CustomEventInterstitial {}
    static class InMobiInterstitial extends CustomEventInterstitial {}
    static class MillennialInterstitial extends CustomEventInterstitial {}
    static class HtmlInterstitial extends CustomEventInterstitial {}

    @Before
    public void freshRecord() {
        MoPubInterstitial.asked().clear();
    }

    /**
     * Runs the tasks queued on the main looper so that callbacks posted there are delivered before
     * the test reads NativeCalls.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInterstitialLoadsShowsAndIsDismissed() throws Exception {
        GameLaunch.launch();
        MoPubInterstitial.setUpAdUnit("level-end", new FacebookInterstitial());

        // Engine id 42 comes back as the first argument of every callback, with the provider name
        // second.
        MoPubInterstitialWrapper wrapper = new MoPubInterstitialWrapper(42L, "level-end");
        assertFalse(wrapper.isReady());
        // Keywords reach the SDK's load request unchanged, as the recorded line "load level-end
        // level:3" shows.
        wrapper.setKeywords("level:3");
        wrapper.load();
        assertEquals(Arrays.asList(42L, "Facebook"), GameLaunch.awaitNative("onInterstitialLoaded").args);
        assertTrue(wrapper.isReady());

        wrapper.show();
        assertEquals(Arrays.asList(42L, "Facebook"), GameLaunch.awaitNative("onInterstitialShown").args);
        // Showing uses up the ad: isReady is already false right after the shown callback, before
        // the dismissal arrives.
        assertFalse(wrapper.isReady());
        assertEquals(Arrays.asList(42L, "Facebook"), GameLaunch.awaitNative("onInterstitialDismissed").args);
        // Only load and show reach the SDK; the dismissal adds no request.
        assertEquals(Arrays.asList("load level-end level:3", "show level-end"), MoPubInterstitial.asked());
    }

    @Test
    public void aFailedLoadAndAClickReachTheEngine() throws Exception {
        GameLaunch.launch();
        MoPubInterstitial.setUpAdUnit("menu", new FacebookInterstitial());

        // An ad unit the ad server does not know fails, with no network behind it.
        MoPubInterstitialWrapper unknown = new MoPubInterstitialWrapper(7L, "no-such-unit");
        unknown.load();
        // With no network behind the failed unit, an error string takes the provider name's place.
        assertEquals(Arrays.asList(7L, "error_unknown_provider"), GameLaunch.awaitNative("onInterstitialLoadFailed").args);

        MoPubInterstitialWrapper wrapper = new MoPubInterstitialWrapper(8L, "menu");
        wrapper.load();
        GameLaunch.awaitNative("onInterstitialLoaded");
        // The wrapper keeps its MoPubInterstitial in a private field named interstitial;
        // reflection fetches it so the listener method can be called the way the SDK would call
        // it.
        Field field = MoPubInterstitialWrapper.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        wrapper.onInterstitialClicked((MoPubInterstitial) field.get(wrapper));
        // The click is read straight from NativeCalls rather than awaited, so it must already be
        // recorded when onInterstitialClicked returns.
        assertEquals(Arrays.asList(8L, "Facebook"), NativeCalls.named("onInterstitialClicked").get(0).args);
    }

    @Test
    public void nativeDestroyedReleasesTheAdAndStopsItsCallbacks() throws Exception {
        ActivityController<?> controller = GameLaunch.launch();
        MoPubInterstitial.setUpAdUnit("pause", new HtmlInterstitial());
        MoPubInterstitialWrapper destroyed = new MoPubInterstitialWrapper(1L, "pause");
        MoPubInterstitialWrapper alive = new MoPubInterstitialWrapper(2L, "pause");
        destroyed.load();
        destroyed.show();
        GameLaunch.awaitNative("onInterstitialShown");
        // The show's callbacks are cleared, so any later callback from the destroyed ad, such as
        // its dismissal, would be seen.
        NativeCalls.clear();

        destroyed.nativeDestroyed();
        // Advancing the clock by the full display time gives a dismissal the chance to fire; the
        // empty NativeCalls shows the destroyed wrapper passes nothing on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MoPubInterstitial.DISPLAY_MILLIS));
        assertFalse(destroyed.isReady());
        assertTrue(NativeCalls.all().isEmpty());
        // nativeDestroyed sends one destroy request, and keywords never set are recorded as null
        // in the load line.
        assertEquals(Arrays.asList("load pause null", "show pause", "destroy pause"), MoPubInterstitial.asked());

        // The activity's end destroys the interstitials still alive, and only those.
        controller.pause().stop().destroy();
        idle();
        // Only one more destroy is recorded, for the wrapper still alive; the one already
        // destroyed is not destroyed again.
        assertEquals(Arrays.asList("load pause null", "show pause", "destroy pause", "destroy pause"),
                MoPubInterstitial.asked());
    }

    @Test
    public void theProviderNameComesFromTheCustomEventsClassName() throws Exception {
        GameLaunch.launch();
        CustomEventInterstitial[] networks = {new ChartboostInterstitial(), new FacebookInterstitial(),
                new GooglePlayServicesInterstitial(), new InMobiInterstitial(), new MillennialInterstitial(),
                new HtmlInterstitial()};
        // Ad unit i is served by networks[i] and uses engine id i, so the expected provider list
        // follows the array order.
        for (int i = 0; i < networks.length; i++) {
            MoPubInterstitial.setUpAdUnit("unit-" + i, networks[i]);
            new MoPubInterstitialWrapper(i, "unit-" + i).load();
        }
        idle();

        List<Object> providers = new ArrayList<>();
        // arg(1) is the provider name: HtmlInterstitial is reported as MoPub,
        // GooglePlayServicesInterstitial as Google, and each other network by its class name
        // without the Interstitial suffix.
        for (NativeCalls.Call call : NativeCalls.named("onInterstitialLoaded")) providers.add(call.arg(1));
        assertEquals(Arrays.asList("Chartboost", "Facebook", "Google", "InMobi", "Millennial", "MoPub"), providers);
    }
}
