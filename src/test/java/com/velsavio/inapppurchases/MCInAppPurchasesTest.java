/*
 * Checks that after the launch a country-code request reaches the engine. InAppPurchases answers
 * through the native bridge, and the answer arrives on the game thread.
 */
package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;

import com.velsavio.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class MCInAppPurchasesTest {
    @Test
    public void theLaunchRegistersTheAmazonStoreWithTheEngineBridge() throws Exception {
        GameLaunch.launch();

        InAppPurchases.getStoreAccountCountryCodeAsync(7);

        NativeCalls.Call call = GameLaunch.awaitNative("storeAccountCountryCodeRequestCompleteNative");
        // The int request ID 7 comes back as the long 7L.
        assertEquals(7L, call.arg(0));
        assertEquals("GameThread", call.thread);
    }
}
