// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// where the answer to launchBillingFlow goes.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
