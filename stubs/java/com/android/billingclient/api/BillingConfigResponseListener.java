// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the answer to getBillingConfigAsync; the config is null unless OK.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
