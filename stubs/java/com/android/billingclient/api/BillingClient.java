// Stand-in for the Google Play Billing Library's client, a billing service that is not rebuilt: it
// answers unpaid. It serves product details for the products of the catalogue file
// /store-catalogue.properties (shared with the Amazon In-App Purchasing stand-in): an id it lacks,
// or has with another type, comes back as an UnfetchedProduct. It holds no purchases and lets no
// purchase go through. launchBillingFlow opens nothing, so no one can pay: it returns OK (the flow
// started) and then answers through the PurchasesUpdatedListener with what a store says when its
// payment sheet is closed unpaid, USER_CANCELED; ITEM_UNAVAILABLE for a product the catalogue
// lacks; ITEM_ALREADY_OWNED for a product it holds a purchase of. The billing config's country is
// that of the context's locale. Every answer goes to its listener later, on the main looper, and
// each request is logged (tag BillingClient) with its answer. Only tests call setPurchases (puts
// purchases in place) and failNextAnswers (makes the next answers come back with an error code).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import storecatalogue.StoreCatalogue;

public final class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        // The one feature the stand-in has: product details.
        String PRODUCT_DETAILS = "fff";
    }

    private static final String TAG = "BillingClient";

    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static int sFailureCode;
    private static int sFailuresLeft;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams product = params.mProductDetailsParamsList.get(0);
        String productId = product.mProductDetails.getProductId();
        int code = failing() ? sFailureCode
                : StoreCatalogue.find(productId) == null ? BillingResponseCode.ITEM_UNAVAILABLE
                : held(productId, null) != null ? BillingResponseCode.ITEM_ALREADY_OWNED
                : BillingResponseCode.USER_CANCELED;
        BillingFlowParams.SubscriptionUpdateParams update = params.mSubscriptionUpdateParams;
        Log.i(TAG, "launchBillingFlow " + productId + " offer " + product.mOfferToken + " account "
                + params.mObfuscatedAccountId + (update == null ? "" : " replacing " + update.mOldPurchaseToken
                + " in mode " + update.mSubscriptionReplacementMode) + ": opens nothing, answers " + code);
        mHandler.post(() -> mListener.onPurchasesUpdated(result(code), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = failing() ? sFailureCode : release(held(null, params.mPurchaseToken));
        Log.i(TAG, "consumeAsync " + params.mPurchaseToken + ": " + code);
        mHandler.post(() -> listener.onConsumeResponse(result(code), params.mPurchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = held(null, params.mPurchaseToken);
        int code = failing() ? sFailureCode
                : purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        if (code == BillingResponseCode.OK) {
            purchase.mAcknowledged = true;
        }
        Log.i(TAG, "acknowledgePurchase " + params.mPurchaseToken + ": " + code);
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        int code = failing() ? sFailureCode : BillingResponseCode.OK;
        List<Purchase> purchases = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            for (Purchase purchase : purchases()) {
                if (params.mProductType.equals(productType(purchase.getProducts().get(0)))) {
                    purchases.add(purchase);
                }
            }
        }
        Log.i(TAG, "queryPurchasesAsync " + params.mProductType + ": " + code + ", " + purchases.size() + " purchases");
        mHandler.post(() -> listener.onQueryPurchasesResponse(result(code), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        int code = failing() ? sFailureCode : BillingResponseCode.OK;
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.mProductList) {
                if (product.mProductType.equals(productType(product.mProductId))) {
                    found.add(details(product.mProductId, StoreCatalogue.find(product.mProductId)));
                } else {
                    unfetched.add(new UnfetchedProduct(product.mProductId));
                }
            }
        }
        Log.i(TAG, "queryProductDetailsAsync: " + code + ", " + found.size() + " found, " + unfetched.size() + " unfetched");
        mHandler.post(() -> listener.onProductDetailsResponse(result(code), QueryProductDetailsResult.create(found, unfetched)));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        int code = failing() ? sFailureCode : BillingResponseCode.OK;
        BillingConfig config = code == BillingResponseCode.OK
                ? new BillingConfig(locale().getCountry()) : null;
        Log.i(TAG, "getBillingConfigAsync: " + code);
        mHandler.post(() -> listener.onBillingConfigResponse(result(code), config));
    }

    /** For tests only; no code outside the tests calls it. The store holds exactly these purchases. */
    public static synchronized void setPurchases(Purchase... purchases) {
        sPurchases.clear();
        sPurchases.addAll(Arrays.asList(purchases));
    }

    /**
     * For tests only; no code outside the tests calls it. The next count requests (all but
     * startConnection and isFeatureSupported) answer responseCode instead, and change nothing.
     */
    public static synchronized void failNextAnswers(int responseCode, int count) {
        sFailureCode = responseCode;
        sFailuresLeft = count;
    }

    private static synchronized boolean failing() {
        if (sFailuresLeft == 0) {
            return false;
        }
        sFailuresLeft--;
        return true;
    }

    private static synchronized List<Purchase> purchases() {
        return new ArrayList<>(sPurchases);
    }

    // The held purchase of that product, or with that token; null when none.
    private static synchronized Purchase held(String productId, String purchaseToken) {
        for (Purchase purchase : sPurchases) {
            if (purchase.getProducts().get(0).equals(productId) || purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static synchronized int release(Purchase purchase) {
        return sPurchases.remove(purchase) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    // The type the catalogue gives the product, or null when it lacks it.
    private static String productType(String productId) {
        StoreCatalogue.Entry entry = StoreCatalogue.find(productId);
        if (entry == null) {
            return null;
        }
        return entry.type.equals("subscription") ? ProductType.SUBS : ProductType.INAPP;
    }

    private Locale locale() {
        return mContext.getResources().getConfiguration().getLocales().get(0);
    }

    private ProductDetails details(String productId, StoreCatalogue.Entry entry) {
        String price = StoreCatalogue.format(entry.priceMicros, entry.currency, locale());
        if (!entry.type.equals("subscription")) {
            return new ProductDetails(productId, new ProductDetails.OneTimePurchaseOfferDetails(entry.priceMicros, entry.currency, price), null);
        }
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        if (entry.freeTrialDays > 0) {
            phases.add(new ProductDetails.PricingPhase(0, entry.currency, "Free"));
        }
        phases.add(new ProductDetails.PricingPhase(entry.priceMicros, entry.currency, price));
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                productId + "-offer", new ProductDetails.PricingPhases(phases));
        return new ProductDetails(productId, null, Collections.singletonList(offer));
    }
}
