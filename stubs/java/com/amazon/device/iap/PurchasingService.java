// Stand-in for Amazon In-App Purchasing, a billing service that is not rebuilt: it answers unpaid.
// It serves product data for the products in the catalogue file /store-catalogue.properties (shared
// with the Google Play Billing stand-in), holds no purchases and lets no purchase go through. The
// user is derived from the device (ANDROID_ID) and the context's locale (marketplace). Every answer
// goes to the registered listener later, on the main looper, with the request's own RequestId.
// notifyFulfillment records what it is given. Only a test can make it "paid", with queueReceipt.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import storecatalogue.StoreCatalogue;

public final class PurchasingService {
    private static final String TAG = "PurchasingService";

    private static Context sContext;
    private static PurchasingListener sListener;
    private static final List<Receipt> sQueuedReceipts = new ArrayList<>();
    private static final Map<String, FulfillmentResult> sFulfillments = new LinkedHashMap<>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sContext = context.getApplicationContext();
        sListener = listener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final UserData userData = userData();
        Log.i(TAG, "getUserData " + requestId + ": user " + userData.getUserId() + ", marketplace " + userData.getMarketplace());
        answer(() -> sListener.onUserDataResponse(
                new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, userData)));
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> products = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            StoreCatalogue.Entry entry = StoreCatalogue.find(sku);
            if (entry != null) {
                products.put(sku, product(sku, entry));
            } else {
                unavailable.add(sku);
            }
        }
        Log.i(TAG, "getProductData " + requestId + " " + skus + ": found " + products.keySet() + ", unavailable " + unavailable);
        answer(() -> sListener.onProductDataResponse(new ProductDataResponse(
                requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable)));
        return requestId;
    }

    /** Unpaid: FAILED for a catalogue sku, INVALID_SKU for any other, unless a test queued a receipt. */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final Receipt receipt = takeQueuedReceipt(sku);
        final PurchaseResponse.RequestStatus status;
        if (receipt != null) {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else if (StoreCatalogue.find(sku) != null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        }
        final UserData userData = userData();
        Log.i(TAG, "purchase " + requestId + " " + sku + ": " + status);
        answer(() -> sListener.onPurchaseResponse(new PurchaseResponse(requestId, status, userData, receipt)));
        return requestId;
    }

    /** No purchases are held: no receipts, except the ones a test queued. All on one page. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final List<Receipt> receipts;
        synchronized (sQueuedReceipts) {
            receipts = new ArrayList<>(sQueuedReceipts);
            sQueuedReceipts.clear();
        }
        final UserData userData = userData();
        Log.i(TAG, "getPurchaseUpdates " + requestId + " reset=" + reset + ": " + receipts.size() + " receipts");
        answer(() -> sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData, receipts, false)));
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.i(TAG, "notifyFulfillment " + receiptId + ": " + result);
        synchronized (sFulfillments) {
            sFulfillments.put(receiptId, result);
        }
    }

    /** What notifyFulfillment was given, by receipt id, in the order it came. */
    public static Map<String, FulfillmentResult> getFulfillments() {
        synchronized (sFulfillments) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(sFulfillments));
        }
    }

    /**
     * For tests only; no code outside the tests calls it. Puts a receipt in place: the next
     * purchase of its sku answers SUCCESSFUL with it, or else the next getPurchaseUpdates lists it.
     */
    public static void queueReceipt(Receipt receipt) {
        synchronized (sQueuedReceipts) {
            sQueuedReceipts.add(receipt);
        }
    }

    private static Receipt takeQueuedReceipt(String sku) {
        synchronized (sQueuedReceipts) {
            for (Iterator<Receipt> it = sQueuedReceipts.iterator(); it.hasNext(); ) {
                Receipt receipt = it.next();
                if (receipt.getSku().equals(sku)) {
                    it.remove();
                    return receipt;
                }
            }
        }
        return null;
    }

    private static void answer(Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sListener == null) {
                Log.w(TAG, "No listener registered; answer dropped");
                return;
            }
            call.run();
        });
    }

    // The user id is stable per app and device; the marketplace is the country of the locale.
    private static UserData userData() {
        if (sContext == null) {
            return new UserData("", Locale.getDefault().getCountry());
        }
        String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = UUID.nameUUIDFromBytes((sContext.getPackageName() + ":" + androidId).getBytes()).toString();
        return new UserData(userId, locale().getCountry());
    }

    private static Locale locale() {
        return sContext != null ? sContext.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
    }

    private static Product product(String sku, StoreCatalogue.Entry entry) {
        ProductType type;
        switch (entry.type) {
            case "consumable":
                type = ProductType.CONSUMABLE;
                break;
            case "nonconsumable":
                type = ProductType.ENTITLED;
                break;
            default:
                type = ProductType.SUBSCRIPTION;
                break;
        }
        return new Product(sku, type, StoreCatalogue.format(entry.priceMicros, entry.currency, locale()));
    }
}
