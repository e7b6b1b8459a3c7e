/*
 * Runs the shared ProviderJobs against the Amazon store that the launch registers, and adds
 * Amazon's own checks of prices, purchases and restores. Receipts queued on PurchasingService are
 * handed out by the next purchase, restore or forced update, and PurchasingService records
 * fulfilments by receipt ID. Each action that changes state is followed by GameLaunch.settle, so
 * the queued work and native callbacks have run before the asserts read NativeCalls.
 */
package com.velsavio.inapppurchases.providers;

import static com.velsavio.GameLaunch.onlyNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.velsavio.GameLaunch;
import com.velsavio.inapppurchases.InAppPurchases;
import com.velsavio.inapppurchases.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import engine.NativeCalls;

/** The Amazon store, as the launch registers it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonProviderTest extends ProviderJobs {
    /**
     * This time is in milliseconds. The purchase callbacks report it in seconds, as 1700000000.0.
     */
    private static final long PURCHASE_TIME = 1700000000000L;

    @Before
    public void setUp() {
        // activity is the field inherited from ProviderJobs; it is set before each test, and the
        // purchases here pass it to performPurchase.
        activity = GameLaunch.launch().get();
    }

    @Override
    void assertEndedUnpaid(String productId) {
        // FAILED is the stand-in's second status: code 1.
        assertEquals(Arrays.asList(productId, "AmazonProvider", 1, "Unknown"), onlyNative("purchaseFailedNative"));
    }

    private static Receipt receipt(String receiptId, String sku) {
        return new Receipt(receiptId, sku, ProductType.ENTITLED, new Date(PURCHASE_TIME), null);
    }

    @Test
    public void productFiguresAnswerAtOnceAndAsync() throws Exception {
        registerCatalogue();

        InAppPurchases.getPriceAsync("coins_pack_small", 1);
        InAppPurchases.getPriceStringAsync("remove_ads", 2);
        InAppPurchases.getCurrencyCodeAsync("vip_monthly", 3);
        InAppPurchases.getStoreAccountCountryCodeAsync(4);
        InAppPurchases.isProductEligibleForFreeTrialAsync("vip_monthly", 5);
        GameLaunch.settle();

        // Amazon gives no price as a number and no trial; its currency is always USD.
        assertEquals(Arrays.asList("coins_pack_small", 1L, -1.0), onlyNative("priceRequestCompleteNative"));
        assertEquals(Arrays.asList("remove_ads", 2L, "$2.99"), onlyNative("priceStringRequestCompleteNative"));
        assertEquals(Arrays.asList("vip_monthly", 3L, "USD"), onlyNative("currencyCodeRequestCompleteNative"));
        assertEquals(Arrays.asList(4L, "US"), onlyNative("storeAccountCountryCodeRequestCompleteNative"));
        assertEquals(Arrays.asList("vip_monthly", 5L, false), onlyNative("isProductEligibleForFreeTrialRequestCompleteNative"));
        // The synchronous getters agree with the callbacks: the price is -1.0, and the price
        // string, currency and country come from the store.
        assertEquals(-1.0, InAppPurchases.getPrice("coins_pack_small"), 0);
        assertEquals("$0.99", InAppPurchases.getPriceString("coins_pack_small"));
        assertEquals("USD", InAppPurchases.getCurrencyCode("coins_pack_small"));
        assertEquals("US", InAppPurchases.getStoreAccountCountryCode());
        assertFalse(InAppPurchases.isProductEligibleForFreeTrial("vip_monthly"));
    }

    @Test
    public void aPaidPurchaseIsFinishedByTokenOrByTransactionAndFulfilled() throws Exception {
        registerCatalogue();
        PurchasingService.queueReceipt(receipt("receipt-ads", "remove_ads"));

        // The receipt queued above is the one this purchase receives.
        InAppPurchases.performPurchase(activity, "remove_ads", "player-1");
        GameLaunch.settle();
        List<Object> bought = onlyNative("purchaseCompleteNative");
        // Argument 0 is the token used to finish the purchase, and arguments 1 and 2 are the
        // product and receipt IDs.
        String token = (String) bought.get(0);
        assertEquals(Arrays.asList("remove_ads", "receipt-ads"), bought.subList(1, 3));
        // The purchase time of 1700000000000 ms arrives as 1700000000.0 seconds, followed by -1.0
        // and two false flags.
        assertEquals(Arrays.asList(null, 1700000000.0, -1.0, false, false), bought.subList(4, 9));

        // Finishing by token and finishing by a Transaction built by hand both produce a finish
        // callback and a FULFILLED entry for the receipt ID. receipt-coins was never delivered by
        // a purchase, so the Transaction's receipt ID alone is enough.
        InAppPurchases.finishTransaction(token);
        InAppPurchases.finishTransaction(new Transaction("token-coins", "coins_pack_small", "receipt-coins", null, null,
                1700000000L, -1, false, false, false));
        GameLaunch.settle();

        assertEquals(2, NativeCalls.named("finishPurchaseCompleteNative").size());
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillments().get("receipt-ads"));
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillments().get("receipt-coins"));
    }

    @Test
    public void restoreDeliversReceiptsAsRestoredAndForceUpdateAsBought() throws Exception {
        // There is no registerCatalogue call here, so a restore does not need registered products.
        PurchasingService.queueReceipt(receipt("receipt-restored", "remove_ads"));
        InAppPurchases.restorePurchases();
        GameLaunch.settle();
        assertEquals(Arrays.asList("remove_ads", "receipt-restored"), onlyNative("purchaseRestoredNative").subList(1, 3));
        // Index 7 is true for a restored delivery and false for the forced update below, so it
        // tells restored purchases apart from bought ones.
        assertEquals(true, onlyNative("purchaseRestoredNative").get(7));
        onlyNative("restorePurchasesCompleteNative");

        // Clearing the recorded calls lets onlyNative see only the forced update's calls.
        NativeCalls.clear();
        PurchasingService.queueReceipt(receipt("receipt-updated", "coins_pack_small"));
        InAppPurchases.forceUpdate();
        GameLaunch.settle();
        assertEquals(Arrays.asList("coins_pack_small", "receipt-updated"), onlyNative("purchaseCompleteNative").subList(1, 3));
        assertEquals(false, onlyNative("purchaseCompleteNative").get(7));
    }
}
