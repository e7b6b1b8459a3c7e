/*
 * Store-independent JUnit tests for in-app purchasing, driven only through InAppPurchases' static
 * entry points. A concrete subclass sets up its store and supplies assertEndedUnpaid, and these
 * tests run against it. Each test follows the same steps: it calls into InAppPurchases, waits with
 * GameLaunch.settle so that queued work finishes, and then reads the arguments the engine received
 * through onlyNative, using the native callback's name. A purchase depends on registration: one
 * requested before its product is registered stays pending until registerProducts includes that
 * product.
 */
package com.velsavio.inapppurchases.providers;

import static com.velsavio.GameLaunch.onlyNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velsavio.GameLaunch;
import com.velsavio.inapppurchases.InAppPurchases;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import engine.NativeCalls;

/** The jobs every store does alike, entered through InAppPurchases; a subclass registers its store. */
abstract class ProviderJobs {
    /**
     * Empty id array, passed for the product lists a test leaves unregistered.
     */
    static final String[] NONE = new String[0];

    /**
     * Not assigned anywhere in this class; the purchase tests pass it to performPurchase, so a
     * subclass has to provide it.
     */
    Activity activity;

    /**
     * Registers four known ids across the three lists, then settles so that a later purchase finds
     * them already registered.
     */
    static void registerCatalogue() throws InterruptedException {
        InAppPurchases.registerProducts(new String[] {"coins_pack_small"}, new String[] {"remove_ads"},
                new String[] {"vip_monthly", "vip_yearly"});
        GameLaunch.settle();
    }

    /** Checks what the engine got when the unpaid store ended that purchase. */
    abstract void assertEndedUnpaid(String productId);

    @Test
    public void purchasingIsSupported() throws Exception {
        assertTrue(InAppPurchases.isPurchasingSupported());

        // The value 3 is a request value that comes back in the completion callback.
        InAppPurchases.isPurchasingSupportedAsync(3);
        GameLaunch.settle();

        // The callback carries the request value widened to a long, followed by the answer.
        assertEquals(Arrays.asList(3L, true), onlyNative("isPurchasingSupportedRequestCompleteNative"));
    }

    @Test
    public void registeringReportsTheKnownIdsOrElseTheUnknownOnes() throws Exception {
        // One unknown id among known ones does not fail the call: the completion reports only the
        // known ids, joined by '|'.
        InAppPurchases.registerProducts(new String[] {"coins_pack_small"}, new String[] {"remove_ads"},
                new String[] {"vip_monthly", "no_such_pass"});
        GameLaunch.settle();
        String registered = (String) onlyNative("registerProductsCompleteNative").get(0);
        // The ids are compared as sets because the joined order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("coins_pack_small", "remove_ads", "vip_monthly")),
                new HashSet<>(Arrays.asList(registered.split("\\|"))));

        // When every id is unknown, the failure callback gets the ids, the provider name
        // "Velsavio", code 4 and a message.
        InAppPurchases.registerProducts(new String[] {"no_such_coins"}, NONE, NONE);
        GameLaunch.settle();
        assertEquals(Arrays.asList("no_such_coins", "Velsavio", 4, "Unknown products"), onlyNative("registerProductsFailedNative"));
    }

    @Test
    public void aPurchaseWaitsForRegistrationAndTheUnpaidStoreEndsIt() throws Exception {
        // performPurchase accepts the request even though nothing is registered yet, and the empty
        // call list shows that the purchase is held back.
        assertTrue(InAppPurchases.performPurchase(activity, "coins_pack_small", "player-1"));
        GameLaunch.settle();
        assertTrue(NativeCalls.all().isEmpty());

        // Registering the product releases the held purchase, which the unpaid store then ends.
        InAppPurchases.registerProducts(new String[] {"coins_pack_small"}, NONE, NONE);
        GameLaunch.settle();

        assertEndedUnpaid("coins_pack_small");
    }

    @Test
    public void anEmptyOrUnknownProductIdFailsWithItsErrorCode() throws Exception {
        registerCatalogue();

        // An empty id is refused right away and reported with the product "Unknown" and code 1.
        assertFalse(InAppPurchases.performPurchase(activity, "", "player-1"));
        GameLaunch.settle();
        assertEquals(Arrays.asList("Unknown", "Velsavio", 1, "Invalid Product Id"), onlyNative("purchaseFailedNative"));

        // Clearing the calls lets onlyNative see just the second failure.
        NativeCalls.clear();
        assertFalse(InAppPurchases.performPurchase(activity, "no_such_coins", "player-1"));
        GameLaunch.settle();
        // An id that is missing from the catalogue is reported with code 2.
        assertEquals(Arrays.asList("no_such_coins", "Velsavio", 2, "Unknown product"), onlyNative("purchaseFailedNative"));
    }
}
