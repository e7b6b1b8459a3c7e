// Stand-in for Amazon In-App Purchasing (a billing service, not rebuilt; it answers unpaid): the id
// PurchasingService gives each request and puts on its answer. Equal ids hash alike, so callers can
// key maps by it.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String mId;

    public RequestId() {
        mId = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestId && ((RequestId) other).mId.equals(mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return mId;
    }
}
