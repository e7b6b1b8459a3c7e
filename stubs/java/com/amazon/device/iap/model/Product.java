// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): one
// product of the catalogue, with its price already formatted for display.
package com.amazon.device.iap.model;

public final class Product {
    private final String mSku;
    private final ProductType mProductType;
    private final String mPrice;

    public Product(String sku, ProductType productType, String price) {
        mSku = sku;
        mProductType = productType;
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
