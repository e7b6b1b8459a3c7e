/*
 * Turns purchase-store callbacks into calls on native code. Each ProviderDelegate method copies
 * its arguments into final locals and passes a Runnable to Velsavio.queueEvent with
 * ThreadingContext.Main. The matching static native method therefore runs only when that queued
 * Runnable runs, not during the callback itself. The two Transaction callbacks unpack the object
 * into nine separate values. The request callbacks pass their requestKey along unchanged. No state
 * is kept between calls, so callbacks do not depend on each other or on call order.
 */
package com.velsavio.mcinapppurchases;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.Transaction;

/**
 * The class has no fields, so any instance behaves the same. Each callback returns as soon as its
 * Runnable is queued.
 */
public class MCInAppPurchasesNativeBridge implements ProviderDelegate {

    @Override
    public void purchaseComplete(final Transaction transaction) {
        // The Transaction accessors are read inside run(), so the values come from the transaction
        // when the queued event runs, not when purchaseComplete returns. The nine arguments must
        // stay in the order the native signature declares.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                purchaseCompleteNative(
                        transaction.token(),
                        transaction.productId(),
                        transaction.receiptData(),
                        transaction.signature(),
                        transaction.orderId(),
                        transaction.purchaseDate(),
                        transaction.subscriptionExpirationDate(),
                        transaction.isRestore(),
                        transaction.isPendingPayment());
            }
        });
    }

    @Override
    public void purchaseFailed(final String productId, final String errorDomain, final int errorCode, final String errorMessage) {
        // errorDomain, errorCode and errorMessage pass through untouched. The Java side neither
        // interprets nor checks them.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                purchaseFailedNative(productId, errorDomain, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void purchaseCancelled(final String productId) {
        // Only the product id reaches native code for a cancellation; no transaction data is sent.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                purchaseCancelledNative(productId);
            }
        });
    }

    @Override
    public void purchaseRestored(final Transaction transaction) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // The same nine values go out in the same order as in purchaseComplete. isRestore
                // is read from the transaction rather than fixed to true, so only the native entry
                // point tells a restore apart from a purchase here.
                purchaseRestoredNative(
                        transaction.token(),
                        transaction.productId(),
                        transaction.receiptData(),
                        transaction.signature(),
                        transaction.orderId(),
                        transaction.purchaseDate(),
                        transaction.subscriptionExpirationDate(),
                        transaction.isRestore(),
                        transaction.isPendingPayment()
                );
            }
        });
    }

    @Override
    public void registerProductsComplete(final String registeredProductsFlatList) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // The registered products arrive as one flat string and are forwarded whole,
                // without being split or parsed in this class.
                registerProductsCompleteNative(registeredProductsFlatList);
            }
        });
    }

    @Override
    public void registerProductsFailed(final String invalidProductsFlatList, final String errorDomain, final int errorCode, final String errorMessage) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // The invalid product list is forwarded as one string, together with the error
                // fields, just as they were received.
                registerProductsFailedNative(invalidProductsFlatList, errorDomain, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void restorePurchasesComplete() {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // This callback takes no arguments, so the queued Runnable captures nothing and
                // only signals completion.
                restorePurchasesCompleteNative();
            }
        });
    }

    @Override
    public void restorePurchasesFailed(final String error) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                restorePurchasesFailedNative(error);
            }
        });
    }

    @Override
    public void finishPurchaseComplete(final String productId) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // Finish results carry just the product id, plus an error string in the failure
                // case, and no transaction fields.
                finishPurchaseCompleteNative(productId);
            }
        });
    }

    @Override
    public void finishPurchaseFailed(final String productId, final String error) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                finishPurchaseFailedNative(productId, error);
            }
        });
    }

    @Override
    public void priceRequestComplete(final String productId, final long requestKey, final double price) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // requestKey goes back unchanged next to the price, so each reply can be paired
                // with the request that used that key. The price is passed as a double without
                // formatting.
                priceRequestCompleteNative(productId, requestKey, price);
            }
        });
    }

    @Override
    public void priceStringRequestComplete(final String productId, final long requestKey, final String priceString) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // The formatted price string is forwarded as given, separate from the numeric
                // price sent by priceRequestComplete.
                priceStringRequestCompleteNative(productId, requestKey, priceString);
            }
        });
    }

    @Override
    public void currencyCodeRequestComplete(final String productId, final long requestKey, final String currencyCode) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                currencyCodeRequestCompleteNative(productId, requestKey, currencyCode);
            }
        });
    }

    @Override
    public void storeAccountCountryCodeRequestComplete(final long requestKey, final String countryCode) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // Here no product id is sent, because the country code belongs to the store
                // account rather than to a product.
                storeAccountCountryCodeRequestCompleteNative(requestKey, countryCode);
            }
        });
    }

    @Override
    public void isProductEligibleForFreeTrialRequestComplete(final String productId, final long requestKey, final boolean isEligible) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                isProductEligibleForFreeTrialRequestCompleteNative(productId, requestKey, isEligible);
            }
        });
    }

    @Override
    public void isPurchasingSupportedRequestComplete(final long requestKey, final boolean isSupported) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // This is the last request-style callback. It follows the same key-plus-result
                // pattern as the ones above.
                isPurchasingSupportedRequestCompleteNative(requestKey, isSupported);
            }
        });
    }

    /**
     * JNI binds each native method by class, name and parameter types. Renaming, moving or
     * changing the parameter list of any of these declarations breaks the link to its
     * implementation. Dates cross the boundary as doubles.
     */
    private static native void purchaseCompleteNative(
            String token,
            String productId,
            String receiptData,
            String signature,
            String orderId,
            double purchaseDate,
            double subscriptionExpirationDate,
            boolean isRestore,
            boolean isPendingPayment
    );
    private static native void purchaseFailedNative(String productId, String errorDomain, int errorCode, String errorMessage);
    private static native void purchaseCancelledNative(String productId);
    private static native void purchaseRestoredNative(
            String token,
            String productId,
            String receiptData,
            String signature,
            String orderId,
            double purchaseDate,
            double subscriptionExpirationDate,
            boolean isRestore,
            boolean isPendingPayment
    );
    private static native void registerProductsCompleteNative(String registeredProductsFlatList);
    private static native void registerProductsFailedNative(String invalidProductsFlatList, String errorDomain, int errorCode, String errorMessage);
    private static native void restorePurchasesCompleteNative();
    private static native void restorePurchasesFailedNative(String error);
    /**
     * From here on the native methods are public, so other classes can call them directly without
     * going through queueEvent. The methods above this one are private and reachable only through
     * the queued callbacks.
     */
    public static native void finishPurchaseCompleteNative(String productId);
    public static native void finishPurchaseFailedNative(String productId, String error);
    public static native void priceRequestCompleteNative(String productId, long requestKey, double price);
    public static native void priceStringRequestCompleteNative(String productId, long requestKey, String priceString);
    public static native void currencyCodeRequestCompleteNative(String productId, long requestKey, String currencyCode);
    public static native void storeAccountCountryCodeRequestCompleteNative(long requestKey, String countryCode);
    public static native void isProductEligibleForFreeTrialRequestCompleteNative(String productId, long requestKey, boolean isEligible);
    public static native void isPurchasingSupportedRequestCompleteNative(long requestKey, boolean isSupported);
}
