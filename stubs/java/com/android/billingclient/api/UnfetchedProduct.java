// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// a product asked for that the catalogue lacks, or has with another type.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private final String mProductId;

    UnfetchedProduct(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }
}
