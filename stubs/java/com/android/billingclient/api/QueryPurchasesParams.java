// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the product type whose held purchases are asked for. Its builder is the params object itself.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String mProductType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        mProductType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
