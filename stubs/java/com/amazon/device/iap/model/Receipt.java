// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): a record
// of a paid product. The stand-in never makes one itself; only a test puts one in place, through
// PurchasingService.queueReceipt.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;
    private final Date mPurchaseDate;
    private final Date mCancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, Date cancelDate) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
        mPurchaseDate = purchaseDate;
        mCancelDate = cancelDate;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }

    /** Null while the receipt is not cancelled. */
    public Date getCancelDate() {
        return mCancelDate;
    }
}
