// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the answer to a product details query: the details found and the products not found.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> mProductDetailsList;
    private final List<UnfetchedProduct> mUnfetchedProductList;

    private QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        mProductDetailsList = productDetailsList;
        mUnfetchedProductList = unfetchedProductList;
    }

    public static QueryProductDetailsResult create(List<ProductDetails> productDetailsList,
            List<UnfetchedProduct> unfetchedProductList) {
        return new QueryProductDetailsResult(productDetailsList, unfetchedProductList);
    }

    public List<ProductDetails> getProductDetailsList() {
        return mProductDetailsList;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        return mUnfetchedProductList;
    }
}
