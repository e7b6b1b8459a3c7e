// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the answer to consumeAsync, with the token it was given.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
