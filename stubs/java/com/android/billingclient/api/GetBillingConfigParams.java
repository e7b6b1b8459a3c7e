// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the request for the billing config, which has nothing to set. Its builder is the params object
// itself.
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static GetBillingConfigParams newBuilder() {
        return new GetBillingConfigParams();
    }

    public GetBillingConfigParams build() {
        return this;
    }
}
