// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the billing config; its country is that of the client's context's locale.
package com.android.billingclient.api;

public final class BillingConfig {
    private final String mCountryCode;

    BillingConfig(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
