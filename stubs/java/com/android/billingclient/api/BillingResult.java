// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// the code of an answer. The stand-in gives no debug message. Its builder is the result itself.
package com.android.billingclient.api;

public final class BillingResult {
    private int mResponseCode;

    public static BillingResult newBuilder() {
        return new BillingResult();
    }

    public BillingResult setResponseCode(int responseCode) {
        mResponseCode = responseCode;
        return this;
    }

    public BillingResult build() {
        return this;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return "";
    }
}
