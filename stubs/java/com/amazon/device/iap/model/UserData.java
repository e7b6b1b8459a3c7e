// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): the store
// user as PurchasingService derives it from the device (user id) and the context's locale
// (marketplace).
package com.amazon.device.iap.model;

public final class UserData {
    private final String mUserId;
    private final String mMarketplace;

    public UserData(String userId, String marketplace) {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }
}
