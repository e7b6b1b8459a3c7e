/*
 * Immutable record of one store purchase: the constructor sets every final field once, and each
 * accessor returns its field unchanged. It is the type that ProviderDelegate's purchaseComplete
 * and purchaseRestored receive.
 */
package com.velsavio.inapppurchases;

/**
 * A purchase as a store reported it. Dates are in seconds; -1 where there is none.
 */
public final class Transaction {
    private final String _token;
    private final String _productId;
    private final String _receiptData;
    private final String _signature;
    private final String _orderId;
    private final long _purchaseDate;
    private final long _subscriptionExpirationDate;
    private final boolean _isRestore;
    private final boolean _isPendingPayment;
    private final boolean _isAcknowledged;

    /**
     * Five Strings, then two longs, then three booleans sit side by side, so arguments swapped
     * within a run still compile; keep call sites in this order.
     */
    public Transaction(String token, String productId, String receiptData, String signature, String orderId,
                       long purchaseDate, long subscriptionExpirationDate, boolean isRestore,
                       boolean isPendingPayment, boolean isAcknowledged) {
        _token = token;
        _productId = productId;
        _receiptData = receiptData;
        _signature = signature;
        _orderId = orderId;
        _purchaseDate = purchaseDate;
        _subscriptionExpirationDate = subscriptionExpirationDate;
        _isRestore = isRestore;
        _isPendingPayment = isPendingPayment;
        _isAcknowledged = isAcknowledged;
    }

    public String token() { return _token; }

    public String productId() { return _productId; }

    public String receiptData() { return _receiptData; }

    public String signature() { return _signature; }

    public String orderId() { return _orderId; }

    public long purchaseDate() { return _purchaseDate; }

    /**
     * Returns -1 when the purchase has no expiration, so check for that before treating the value
     * as seconds.
     */
    public long subscriptionExpirationDate() { return _subscriptionExpirationDate; }

    public boolean isRestore() { return _isRestore; }

    public boolean isPendingPayment() { return _isPendingPayment; }

    public boolean isAcknowledged() { return _isAcknowledged; }
}
