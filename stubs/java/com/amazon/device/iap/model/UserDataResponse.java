// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): the
// answer to PurchasingService.getUserData.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    public enum RequestStatus {
        SUCCESSFUL
    }

    private final RequestId mRequestId;
    private final RequestStatus mRequestStatus;
    private final UserData mUserData;

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
        mRequestId = requestId;
        mRequestStatus = requestStatus;
        mUserData = userData;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }
}
