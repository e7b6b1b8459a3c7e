/*
 * Purchases, product registration, restoring and finishing each report through a success callback
 * and a failure callback; purchases also have cancelled and restored callbacks. The price, price
 * string, currency, store country, free-trial and purchasing-support queries have only completion
 * callbacks, and each of these carries its request key.
 */
package com.velsavio.inapppurchases;

/**
 * Receives a provider's results. Async requests answer with the request key they were given.
 */
public interface ProviderDelegate {
    void purchaseComplete(Transaction transaction);

    void purchaseFailed(String productId, String errorDomain, int errorCode, String errorMessage);

    void purchaseCancelled(String productId);

    void purchaseRestored(Transaction transaction);

    void registerProductsComplete(String registeredProductsFlatList);

    /**
     * Like the success case, this carries the affected products as a single flat string rather
     * than a list.
     */
    void registerProductsFailed(String invalidProductsFlatList, String errorDomain, int errorCode, String errorMessage);

    void restorePurchasesComplete();

    void restorePurchasesFailed(String error);

    void finishPurchaseComplete(String productId);

    void finishPurchaseFailed(String productId, String error);

    void priceRequestComplete(String productId, long requestKey, double price);

    void priceStringRequestComplete(String productId, long requestKey, String priceString);

    void currencyCodeRequestComplete(String productId, long requestKey, String currencyCode);

    void storeAccountCountryCodeRequestComplete(long requestKey, String countryCode);

    void isProductEligibleForFreeTrialRequestComplete(String productId, long requestKey, boolean isEligible);

    void isPurchasingSupportedRequestComplete(long requestKey, boolean isSupported);
}
