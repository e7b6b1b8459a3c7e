/*
 * Tests the retry rules for a Google Play product query during registration.
 * BillingClient.failNextAnswers makes the next n answers carry a given response code, and
 * Robolectric's paused main-looper clock is moved forward so that each delayed retry fires at a
 * known time. idleFor advances that clock and then drains the game thread, where the native
 * callbacks are delivered. Each test registers one consumable, so every attempt is exactly one
 * query.
 */
package com.velsavio.inapppurchases.providers.google;

import static com.velsavio.GameLaunch.onlyNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.velsavio.GameLaunch;
import com.velsavio.inapppurchases.InAppPurchases;
import com.velsavio.inapppurchases.providers.GoogleProviderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import engine.NativeCalls;

/** Retries, seen through a GoogleProvider registering one consumable: one query a try. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    /**
     * Empty id array for the product lists that are left out.
     */
    private static final String[] NONE = new String[0];

    @Before
    public void setUp() throws Exception {
        // Starts the game with the Google store, then settles so the launch work is finished
        // before a test registers products.
        GoogleProviderTest.launchWithGoogleStore();
        GameLaunch.settle();
    }

    private static void register() {
        InAppPurchases.registerProducts(new String[] {"coins_pack_small"}, NONE, NONE);
    }

    /**
     * Moves the main-looper clock forward by millis so that due retries run, then drains the game
     * thread so their callbacks reach NativeCalls.
     */
    private static void idleFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        GameLaunch.drainGameThread();
    }

    @Test
    public void aRetryableCodeIsAskedAgainAfterEachAttemptsDelay() throws Exception {
        // Two failing answers mean the third query succeeds.
        BillingClient.failNextAnswers(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, 2);
        register();

        // Linear by default: 2000 ms, then 4000 ms.
        idleFor(5999);
        assertTrue(NativeCalls.all().isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("coins_pack_small"), onlyNative("registerProductsCompleteNative"));
    }

    @Test
    public void aFinalCodeIsReportedAtOnce() throws Exception {
        // DEVELOPER_ERROR is not retried, so idleFor(0), which only runs tasks that are already
        // due, is enough to see the failure with code 5.
        BillingClient.failNextAnswers(BillingClient.BillingResponseCode.DEVELOPER_ERROR, 1);
        register();

        idleFor(0);
        assertEquals(Arrays.asList("coins_pack_small", "GoogleProvider", 5, "An error has occurred"),
                onlyNative("registerProductsFailedNative"));
    }

    @Test
    public void afterFiveRetriesTheLastCodeIsReported() throws Exception {
        // Six failures cover the first query and all five retries.
        BillingClient.failNextAnswers(BillingClient.BillingResponseCode.ERROR, 6);
        register();

        // The delays grow linearly, 2000 + 4000 + 6000 + 8000 + 10000 = 30000 ms, and the last
        // code, 6, is reported only when the full 30000 ms has passed.
        idleFor(2000 + 4000 + 6000 + 8000 + 10000 - 1);
        assertTrue(NativeCalls.all().isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("coins_pack_small", "GoogleProvider", 6, "An error has occurred"),
                onlyNative("registerProductsFailedNative"));
    }
}
