/*
 * Static entry point that forwards each purchasing call to a single shared Provider held in
 * sProvider. The field starts as a StubProvider, and registerProvider swaps it for a real one,
 * after which further registrations are only logged. Every other method reads sProvider when it is
 * called, so calls made before registration reach the stub; a provider has to be registered before
 * products, prices or purchases are requested. Async variants take a long callback handle that is
 * passed to the provider unchanged.
 */
package com.velsavio.inapppurchases;

import android.app.Activity;
import android.util.Log;

import com.velsavio.inapppurchases.providers.StubProvider;

public class InAppPurchases {
    private static final String LOG_DOMAIN = "InAppPurchases";

    /**
     * Read by every static method at call time and replaced by registerProvider only while it
     * still holds a StubProvider instance.
     */
    private static Provider sProvider = new StubProvider();

    /**
     * Because the check looks at the type of the current value, registering another StubProvider
     * leaves the slot open for a later real provider.
     */
    public static void registerProvider(Provider provider) {
        // Only the first real provider replaces the stub; later registrations are ignored
        if (sProvider instanceof StubProvider) {
            sProvider = provider;
        } else {
            Log.e(LOG_DOMAIN, "Provider already registered, ignoring...");
        }
    }

    public static boolean isPurchasingSupported() {
        return sProvider.isPurchasingSupported();
    }

    /**
     * The callback is an opaque long handle; this class neither reads nor changes it.
     */
    public static void isPurchasingSupportedAsync(long callback) {
        sProvider.isPurchasingSupportedAsync(callback);
    }

    /**
     * The three arrays separate ids by product kind and are passed through unchanged; the boolean
     * is whatever the provider returns.
     */
    public static boolean registerProducts(String[] consumeableProductIds, String[] nonConsumeableProductIds, String[] subscriptionProductIds) {
        return sProvider.registerProducts(consumeableProductIds, nonConsumeableProductIds, subscriptionProductIds);
    }

    public static void forceUpdate() {
        sProvider.forceUpdate();
    }

    /**
     * This overload always hashes the account id.
     */
    public static boolean performPurchase(Activity activity, final String productId, final String accountId) {
        return sProvider.performPurchase(activity, productId, accountId, true);
    }

    /**
     * The hashing flag is forwarded unchanged; what it does is decided by the provider.
     */
    public static boolean performPurchase(Activity activity, final String productId, final String accountId, boolean hashAccountId) {
        return sProvider.performPurchase(activity, productId, accountId, hashAccountId);
    }

    public static void setSubscriptionProrationModes(Provider.SubscriptionProrationMode upgradeProrationMode, Provider.SubscriptionProrationMode downgradeProrationMode) {
        sProvider.setSubscriptionProrationModes(upgradeProrationMode, downgradeProrationMode);
    }

    public static void registerSubscriptionGroups(SubscriptionGrouping subscriptionGrouping) {
        sProvider.registerSubscriptionGroups(subscriptionGrouping);
    }

    public static void restorePurchases() {
        sProvider.restorePurchases();
    }

    public static double getPrice(final String productId) {
        return sProvider.getPrice(productId);
    }

    public static void getPriceAsync(final String productId, long callback) {
        sProvider.getPriceAsync(productId, callback);
    }

    public static String getCurrencyCode(final String productId) {
        return sProvider.getCurrencyCode(productId);
    }
    public static void getCurrencyCodeAsync(final String productId, long callback) {
        sProvider.getCurrencyCodeAsync(productId, callback);
    }

    public static String getPriceString(final String productId) {
        return sProvider.getPriceString(productId);
    }

    public static void getPriceStringAsync(final String productId, long callback) {
        sProvider.getPriceStringAsync(productId, callback);
    }

    public static String getStoreAccountCountryCode() {
        return sProvider.getStoreAccountCountryCode();
    }

    public static void getStoreAccountCountryCodeAsync(long callback) {
        sProvider.getStoreAccountCountryCodeAsync(callback);
    }

    public static boolean isProductEligibleForFreeTrial(final String productId) {
        return sProvider.isProductEligibleForFreeTrial(productId);
    }

    public static void isProductEligibleForFreeTrialAsync(final String productId, long callback) {
        sProvider.isProductEligibleForFreeTrialAsync(productId, callback);
    }

    /**
     * Two overloads let a caller finish either with the Transaction object it received or with
     * only its token string.
     */
    public static void finishTransaction(Transaction transaction) {
        sProvider.finishTransaction(transaction);
    }

    public static void finishTransaction(String token) {
        sProvider.finishTransaction(token);
    }


}
