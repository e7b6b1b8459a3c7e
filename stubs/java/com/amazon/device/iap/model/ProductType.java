// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): the kind
// of a product, taken from the catalogue's type (consumable, nonconsumable, subscription).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
