/*
 * Contract each store backend implements so the static facade can forward to it. Most queries come
 * in pairs: a method that returns the value directly and an Async twin that takes a long callback
 * handle instead. It also defines the shared error codes and the subscription proration modes.
 */
package com.velsavio.inapppurchases;

import android.app.Activity;

public interface Provider {
    /**
     * Plain int constants grouped in an annotation type, so error codes travel as ints;
     * AmazonProvider reports UnknownProducts when a whole registration returns no products.
     */
    public @interface VelsavioErrorCode {
        int Unknown = 0;
        int InvalidProductId = 1;
        int UnknownProduct = 2;
        int NotAllowed = 3;
        int UnknownProducts = 4;
    }

    /**
     * One mode is chosen for upgrades and one for downgrades through
     * setSubscriptionProrationModes; AmazonProvider only logs that these are unsupported.
     */
    public static enum SubscriptionProrationMode {
        ImmediateWithTimeProration,
        ImmediateAndChargeProratedPrice,
        ImmediateWithoutProration,
        Deferred;
    }

    boolean isPurchasingSupported();
    void isPurchasingSupportedAsync(long callback);
    boolean registerProducts(final String[] consumableProductIds, final String[] nonConsumableProductIds, final String[] subscriptionProductIds);
    void forceUpdate();
    boolean performPurchase(Activity activity, final String productId, final String accountId, boolean hashAccountId);
    void setSubscriptionProrationModes(SubscriptionProrationMode upgradeProrationMode, SubscriptionProrationMode downgradeProrationMode);
    void registerSubscriptionGroups(SubscriptionGrouping groups);
    void restorePurchases();
    double getPrice(final String productId);
    void getPriceAsync(final String productId, long callback);
    String getCurrencyCode(final String productId);
    void getCurrencyCodeAsync(final String productId, long callback);
    String getPriceString(final String productId);
    void getPriceStringAsync(final String productId, long callback);
    String getStoreAccountCountryCode();
    void getStoreAccountCountryCodeAsync(long callback);
    boolean isProductEligibleForFreeTrial(final String productId);
    void isProductEligibleForFreeTrialAsync(final String productId, long callback);
    /**
     * A transaction can be finished by the object itself or by its token, which the provider has
     * to map back to a stored transaction.
     */
    void finishTransaction(Transaction transaction);
    void finishTransaction(String token);
}
