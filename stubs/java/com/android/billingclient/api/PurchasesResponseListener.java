// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the answer to queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
