// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): what the
// app reports to PurchasingService.notifyFulfillment about a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
