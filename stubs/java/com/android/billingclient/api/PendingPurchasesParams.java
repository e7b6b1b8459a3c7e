// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the pending purchases the client is told to allow. The stand-in never makes a purchase, pending
// or not, so it only keeps the setting. Its builder is the params object itself.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    boolean mOneTimeProducts;

    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        mOneTimeProducts = true;
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
