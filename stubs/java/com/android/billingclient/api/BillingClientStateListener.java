// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the client's connection state.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
