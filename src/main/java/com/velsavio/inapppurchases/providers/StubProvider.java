/*
 * Implements Provider as a placeholder in which each method logs the same warning and returns a
 * fixed default: false for booleans, -1.0 for price, and an empty string for text. Unlike
 * ProviderBase, it holds no delegate and queues nothing, so the async request methods only log and
 * never report a result for their request id. It keeps no state, so calls may come in any order.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.util.Log;

import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;

public class StubProvider implements Provider {
    /**
     * Every override calls this, so each call writes one warning-level line under the
     * "StubProvider" tag.
     */
    private void logStubMessage() {
        Log.w("StubProvider", "This provider is a stub, please register a provider");
    }

    @Override
    public boolean isPurchasingSupported() {
        logStubMessage();
        return false;
    }

    @Override
    public void isPurchasingSupportedAsync(long requestId) {
        logStubMessage();
    }

    @Override
    public boolean registerProducts(String[] consumableProductIds, String[] nonConsumableProductIds, String[] subscriptionProductIds) {
        // Returning false lets a caller that checks the result see that no products were
        // registered.
        logStubMessage();
        return false;
    }

    @Override
    public void forceUpdate() {
        logStubMessage();
    }

    @Override
    public boolean performPurchase(Activity activity, String productId, String accountId, boolean hashAccountId) {
        logStubMessage();
        return false;
    }

    @Override
    public void registerSubscriptionGroups(SubscriptionGrouping groups) {
        logStubMessage();
    }

    @Override
    public void setSubscriptionProrationModes(SubscriptionProrationMode upgradeProrationMode, SubscriptionProrationMode downgradeProrationMode) {
        logStubMessage();
    }

    @Override
    public void restorePurchases() {
        logStubMessage();
    }

    @Override
    public double getPrice(String productId) {
        logStubMessage();
        // A negative value cannot be mistaken for a zero or positive price.
        return -1.0;
    }

    @Override
    public void getPriceAsync(String productId, long requestId) {
        // This only logs: no priceRequestComplete is sent, unlike ProviderBase.getPriceAsync, so a
        // caller waiting on this requestId gets no reply.
        logStubMessage();
    }

    @Override
    public String getCurrencyCode(String productId) {
        logStubMessage();
        return "";
    }

    @Override
    public void getCurrencyCodeAsync(String productId, long requestId) {
        logStubMessage();
    }

    @Override
    public String getPriceString(String productId) {
        logStubMessage();
        return "";
    }

    @Override
    public void getPriceStringAsync(String productId, long requestId) {
        logStubMessage();
    }

    @Override
    public String getStoreAccountCountryCode() {
        logStubMessage();
        return "";
    }

    @Override
    public void getStoreAccountCountryCodeAsync(long requestId) {
        logStubMessage();
    }

    @Override
    public boolean isProductEligibleForFreeTrial(String productId) {
        logStubMessage();
        return false;
    }

    @Override
    public void isProductEligibleForFreeTrialAsync(String productId, long requestId) {
        logStubMessage();
    }

    @Override
    public void finishTransaction(Transaction transaction) {
        logStubMessage();
    }

    @Override
    public void finishTransaction(String token) {
        logStubMessage();
    }
}
