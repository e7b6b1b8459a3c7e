// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): the
// answer to PurchasingService.purchase. The stand-in answers FAILED for a catalogue sku and
// INVALID_SKU for any other; SUCCESSFUL only with a receipt a test queued.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    // The order is the stand-in's own; AmazonProvider reports ordinal() as its error code.
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestId mRequestId;
    private final RequestStatus mRequestStatus;
    private final UserData mUserData;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
        mRequestId = requestId;
        mRequestStatus = requestStatus;
        mUserData = userData;
        mReceipt = receipt;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }

    /** Null unless the status is SUCCESSFUL. */
    public Receipt getReceipt() {
        return mReceipt;
    }
}
