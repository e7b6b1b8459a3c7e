/*
 * Checks the timeout for requests that wait for product registration. A price-string request made
 * before any registration is answered with an empty string once five seconds pass on the main
 * looper. A registration that comes later does not answer it a second time.
 */
package com.velsavio.inapppurchases.providers;

import static com.velsavio.GameLaunch.onlyNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsavio.GameLaunch;
import com.velsavio.inapppurchases.InAppPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class ProviderBaseTest {
    @Test
    public void aRequestWaitingForRegistrationIsAnsweredOnceAfterFiveSecondsAnyway() throws Exception {
        GameLaunch.launch();

        InAppPurchases.getPriceStringAsync("coins_pack_small", 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        // The answer arrives on the game thread, so that thread is drained after the looper moves
        // on before NativeCalls is read.
        GameLaunch.drainGameThread();
        assertTrue(NativeCalls.all().isEmpty());

        // One more millisecond brings the total to 5000 ms, the point at which the timeout fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        GameLaunch.drainGameThread();
        assertEquals(Arrays.asList("coins_pack_small", 8L, ""), onlyNative("priceStringRequestCompleteNative"));

        // The registration that comes later does not answer it again.
        InAppPurchases.registerProducts(new String[] {"coins_pack_small"}, new String[0], new String[0]);
        GameLaunch.settle();
        // onlyNative still finds a single call, which shows the request got no second answer.
        onlyNative("priceStringRequestCompleteNative");
    }
}
