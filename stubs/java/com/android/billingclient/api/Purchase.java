// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// a purchase the store holds. The stand-in never makes one; only a test puts one in place, through
// BillingClient.setPurchases. It is unsigned; its original JSON holds the fields it was given.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOrderId;
    private final String mProductId;
    private final String mPurchaseToken;
    private final int mPurchaseState;
    private final long mPurchaseTime;
    boolean mAcknowledged;

    public Purchase(String orderId, String productId, String purchaseToken, int purchaseState, long purchaseTime) {
        mOrderId = orderId;
        mProductId = productId;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
        mPurchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        return String.format("{\"orderId\":\"%s\",\"productId\":\"%s\",\"purchaseToken\":\"%s\",\"purchaseState\":%d,"
                + "\"purchaseTime\":%d,\"acknowledged\":%b}", mOrderId, mProductId, mPurchaseToken, mPurchaseState,
                mPurchaseTime, mAcknowledged);
    }

    public String getSignature() {
        return "";
    }

    public String getOrderId() {
        return mOrderId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
