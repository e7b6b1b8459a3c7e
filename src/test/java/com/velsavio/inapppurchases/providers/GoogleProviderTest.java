/*
 * Runs the shared ProviderJobs against a GoogleProvider registered over the launched game. It also
 * checks what is specific to the Play billing client: queries that wait for product registration,
 * delivery of held purchases, consuming only consumables, failures when finishing, no restore, and
 * replacing a subscription inside a group. BillingClient is set up through static calls:
 * setPurchases fixes the purchases the store holds, failNextAnswers makes the next answers return
 * a given code, and launchBillingFlow is logged under the BillingClient tag. Each test acts, calls
 * GameLaunch.settle, and then reads the native calls the bridge recorded.
 */
package com.velsavio.inapppurchases.providers;

import static com.velsavio.GameLaunch.onlyNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velsavio.GameLaunch;
import com.velsavio.inapppurchases.InAppPurchases;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;
import com.velsavio.mcinapppurchases.MCInAppPurchasesNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class GoogleProviderTest extends ProviderJobs {
    /** Launches the game with a GoogleProvider in InAppPurchases, as a Play flavour would register it. */
    public static Activity launchWithGoogleStore() {
        Activity activity = GameLaunch.launch().get();
        GameLaunch.reset();
        // With no arguments, setPurchases empties the held purchases, so each test starts out
        // owning nothing.
        BillingClient.setPurchases();
        // A count of 0 sets no answers to fail, unlike the count of 1 used in a later test.
        BillingClient.failNextAnswers(BillingClient.BillingResponseCode.OK, 0);
        // The provider is built over the launched activity with a new native bridge, so its
        // callbacks reach NativeCalls just as the Amazon ones do.
        InAppPurchases.registerProvider(new GoogleProvider(activity, new MCInAppPurchasesNativeBridge()));
        return activity;
    }

    @Before
    public void setUp() {
        activity = launchWithGoogleStore();
    }

    @Override
    void assertEndedUnpaid(String productId) {
        // Google reports an unpaid end as a cancellation that carries only the product ID.
        assertEquals(Arrays.asList(productId), onlyNative("purchaseCancelledNative"));
    }

    private static Purchase purchase(String productId, String token) {
        // The order ID is "order-" followed by the token. The time 1700000000123 ms arrives in the
        // callbacks as 1700000000.0 seconds, with the milliseconds dropped.
        return new Purchase("order-" + token, productId, token, Purchase.PurchaseState.PURCHASED, 1700000000123L);
    }

    @Test
    public void productFiguresAnswerAtOnceAndAsyncOnesWaitForRegistration() throws Exception {
        GameLaunch.settle();
        InAppPurchases.getPriceAsync("coins_pack_small", 1);
        InAppPurchases.getPriceStringAsync("remove_ads", 2);
        InAppPurchases.getCurrencyCodeAsync("vip_yearly", 3);
        InAppPurchases.getStoreAccountCountryCodeAsync(4);
        InAppPurchases.isProductEligibleForFreeTrialAsync("vip_monthly", 5);
        GameLaunch.settle();
        // Only the country answers before registration.
        assertEquals(NativeCalls.all().toString(), 1, NativeCalls.all().size());
        registerCatalogue();

        // Registering the catalogue answers the four requests that were waiting. Google gives a
        // numeric price here, 0.99, where Amazon gives -1.0.
        assertEquals(Arrays.asList("coins_pack_small", 1L, 0.99), onlyNative("priceRequestCompleteNative"));
        assertEquals(Arrays.asList("remove_ads", 2L, "$2.99"), onlyNative("priceStringRequestCompleteNative"));
        assertEquals(Arrays.asList("vip_yearly", 3L, "USD"), onlyNative("currencyCodeRequestCompleteNative"));
        assertEquals(Arrays.asList(4L, "US"), onlyNative("storeAccountCountryCodeRequestCompleteNative"));
        assertEquals(Arrays.asList("vip_monthly", 5L, true), onlyNative("isProductEligibleForFreeTrialRequestCompleteNative"));
        // A subscription is priced by the phase after its free trial.
        assertEquals(4.99, InAppPurchases.getPrice("vip_monthly"), 0);
        assertEquals("$39.99", InAppPurchases.getPriceString("vip_yearly"));
        assertEquals("USD", InAppPurchases.getCurrencyCode("coins_pack_small"));
        assertEquals("US", InAppPurchases.getStoreAccountCountryCode());
        assertTrue(InAppPurchases.isProductEligibleForFreeTrial("vip_monthly"));
        // vip_monthly has a free trial and vip_yearly has none.
        assertFalse(InAppPurchases.isProductEligibleForFreeTrial("vip_yearly"));
    }

    @Test
    public void forceUpdateDeliversHeldPurchasesAndFinishingConsumesOnlyTheConsumable() throws Exception {
        // Both purchases are held when the catalogue is registered, so forceUpdate delivers each
        // of them as a purchaseCompleteNative call.
        BillingClient.setPurchases(purchase("coins_pack_small", "token-coins"), purchase("remove_ads", "token-ads"));
        registerCatalogue();

        InAppPurchases.forceUpdate();
        GameLaunch.settle();
        List<NativeCalls.Call> delivered = NativeCalls.named("purchaseCompleteNative");
        assertEquals(2, delivered.size());
        // The arguments are the token, the product, the purchase as JSON, an empty string, the
        // order ID, the time in seconds, -1.0 and two false flags. The JSON shows the purchase is
        // not yet acknowledged.
        assertEquals(Arrays.asList("token-coins", "coins_pack_small",
                "{\"orderId\":\"order-token-coins\",\"productId\":\"coins_pack_small\",\"purchaseToken\":\"token-coins\","
                        + "\"purchaseState\":1,\"purchaseTime\":1700000000123,\"acknowledged\":false}",
                "", "order-token-coins", 1700000000.0, -1.0, false, false), delivered.get(0).args);

        InAppPurchases.finishTransaction("token-coins");
        InAppPurchases.finishTransaction("token-ads");
        GameLaunch.settle();
        // Finishing gives one callback for the consumable and one for the non-consumable alike.
        assertEquals(2, NativeCalls.named("finishPurchaseCompleteNative").size());

        // The consumable is gone, so the unpaid store cancels a new purchase of it; the
        // non-consumable is still owned, and buying it again delivers the owned one.
        NativeCalls.clear();
        InAppPurchases.performPurchase(activity, "coins_pack_small", "player-1");
        GameLaunch.settle();
        InAppPurchases.performPurchase(activity, "remove_ads", "player-1");
        GameLaunch.settle();
        assertEquals(Arrays.asList("coins_pack_small"), onlyNative("purchaseCancelledNative"));
        assertEquals("token-ads", onlyNative("purchaseCompleteNative").get(0));
    }

    @Test
    public void finishingByTransactionAnUnknownTokenAndAFailedConsumeAreReported() throws Exception {
        BillingClient.setPurchases(purchase("remove_ads", "token-ads"), purchase("coins_pack_small", "token-coins"));
        registerCatalogue();

        // Finishing by Transaction looks up the held purchase by its token, and the callback
        // carries only the product ID.
        InAppPurchases.finishTransaction(new Transaction("token-ads", "remove_ads", "{}", "", "order-token-ads",
                1700000000L, -1, false, false, false));
        // An unknown token fails with an empty product ID and the message "transaction not found".
        InAppPurchases.finishTransaction("no-such-token");
        GameLaunch.settle();
        assertEquals(Arrays.asList("remove_ads"), onlyNative("finishPurchaseCompleteNative"));
        assertEquals(Arrays.asList("", "transaction not found"), onlyNative("finishPurchaseFailedNative"));

        NativeCalls.clear();
        // One failing answer makes the consume of coins_pack_small fail. The code is reported as
        // "response code:" followed by its number, which is 5 for DEVELOPER_ERROR.
        BillingClient.failNextAnswers(BillingClient.BillingResponseCode.DEVELOPER_ERROR, 1);
        InAppPurchases.finishTransaction(new Transaction("token-coins", "coins_pack_small", "{}", "", "order-token-coins",
                1700000000L, -1, false, false, false));
        GameLaunch.settle();
        assertEquals(Arrays.asList("coins_pack_small", "response code:5"), onlyNative("finishPurchaseFailedNative"));
    }

    @Test
    public void restoringIsNotOffered() throws Exception {
        InAppPurchases.restorePurchases();
        GameLaunch.settle();

        // GoogleProvider turns every restore down with this message.
        assertEquals(Arrays.asList("Not supported operation"), onlyNative("restorePurchasesFailedNative"));
    }

    @Test
    public void aSubscriptionInAGroupReplacesTheOwnedOneWithTheUpgradeOrDowngradeMode() throws Exception {
        SubscriptionGrouping grouping = new SubscriptionGrouping();
        // vip_monthly is at index 0 and vip_yearly at index 1 of the only group.
        grouping.addGroup(new String[] {"vip_monthly", "vip_yearly"});
        InAppPurchases.registerSubscriptionGroups(grouping);
        InAppPurchases.setSubscriptionProrationModes(Provider.SubscriptionProrationMode.ImmediateAndChargeProratedPrice,
                Provider.SubscriptionProrationMode.Deferred);
        registerCatalogue();

        // Further down the group is a downgrade (DEFERRED, 6); further up, an upgrade (CHARGE_PRORATED_PRICE, 2).
        BillingClient.setPurchases(purchase("vip_monthly", "token-monthly"));
        // Moving from index 0 to index 1 counts as further down the group, so token-monthly is
        // replaced with mode 6.
        InAppPurchases.performPurchase(activity, "vip_yearly", "player-1", false);
        GameLaunch.settle();
        BillingClient.setPurchases(purchase("vip_yearly", "token-yearly"));
        // Moving back from index 1 to index 0 counts as an upgrade, so the replacement uses mode
        // 2.
        InAppPurchases.performPurchase(activity, "vip_monthly", "player-1", false);
        GameLaunch.settle();

        // The launches are read from the log, because this billing client opens no screen and
        // answers 1 to each launch.
        List<String> launches = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("BillingClient")) {
            if (log.msg.startsWith("launchBillingFlow")) launches.add(log.msg);
        }
        assertEquals(Arrays.asList(
                "launchBillingFlow vip_yearly offer vip_yearly-offer account player-1"
                        + " replacing token-monthly in mode 6: opens nothing, answers 1",
                "launchBillingFlow vip_monthly offer vip_monthly-offer account player-1"
                        + " replacing token-yearly in mode 2: opens nothing, answers 1"),
                launches);
        // Each launch that answers 1 ends as a cancellation, which gives two cancellations.
        assertEquals(2, NativeCalls.named("purchaseCancelledNative").size());
    }
}
