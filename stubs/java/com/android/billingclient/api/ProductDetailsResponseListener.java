// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the answer to queryProductDetailsAsync.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
