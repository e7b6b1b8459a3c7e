// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the products whose details are asked for, each with its type. Its builders are the objects
// themselves.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> mProductList;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> productList) {
        mProductList = productList;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static final class Product {
        String mProductId;
        String mProductType;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        public Product setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
