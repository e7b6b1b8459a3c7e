// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the purchase to consume. Its builder is the params object itself.
package com.android.billingclient.api;

public final class ConsumeParams {
    String mPurchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
