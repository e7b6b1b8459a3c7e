// Stand-in for the native game engine's in-app purchase callbacks: records each call.
package engine;

import com.velsavio.mcinapppurchases.MCInAppPurchasesNativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these static bodies in place of the bridge's own, so no real purchase callback
 * runs; each only logs its name and arguments to NativeCalls.
 */
@Implements(MCInAppPurchasesNativeBridge.class)
public class ShadowMCInAppPurchasesNativeBridge {
    @Implementation
    protected static void purchaseCompleteNative(String token, String productId, String receiptData, String signature,
            String orderId, double purchaseDate, double subscriptionExpirationDate, boolean isRestore,
            boolean isPendingPayment) {
        NativeCalls.record("purchaseCompleteNative", token, productId, receiptData, signature, orderId, purchaseDate,
                subscriptionExpirationDate, isRestore, isPendingPayment);
    }

    @Implementation
    protected static void purchaseFailedNative(String productId, String errorDomain, int errorCode, String errorMessage) {
        NativeCalls.record("purchaseFailedNative", productId, errorDomain, errorCode, errorMessage);
    }

    @Implementation
    protected static void purchaseCancelledNative(String productId) {
        NativeCalls.record("purchaseCancelledNative", productId);
    }

    @Implementation
    protected static void purchaseRestoredNative(String token, String productId, String receiptData, String signature,
            String orderId, double purchaseDate, double subscriptionExpirationDate, boolean isRestore,
            boolean isPendingPayment) {
        NativeCalls.record("purchaseRestoredNative", token, productId, receiptData, signature, orderId, purchaseDate,
                subscriptionExpirationDate, isRestore, isPendingPayment);
    }

    @Implementation
    protected static void registerProductsCompleteNative(String registeredProductsFlatList) {
        NativeCalls.record("registerProductsCompleteNative", registeredProductsFlatList);
    }

    @Implementation
    protected static void registerProductsFailedNative(String invalidProductsFlatList, String errorDomain, int errorCode,
            String errorMessage) {
        NativeCalls.record("registerProductsFailedNative", invalidProductsFlatList, errorDomain, errorCode, errorMessage);
    }

    @Implementation
    protected static void restorePurchasesCompleteNative() {
        NativeCalls.record("restorePurchasesCompleteNative");
    }

    @Implementation
    protected static void restorePurchasesFailedNative(String error) {
        NativeCalls.record("restorePurchasesFailedNative", error);
    }

    @Implementation
    protected static void finishPurchaseCompleteNative(String productId) {
        NativeCalls.record("finishPurchaseCompleteNative", productId);
    }

    @Implementation
    protected static void finishPurchaseFailedNative(String productId, String error) {
        NativeCalls.record("finishPurchaseFailedNative", productId, error);
    }

    @Implementation
    protected static void priceRequestCompleteNative(String productId, long requestKey, double price) {
        NativeCalls.record("priceRequestCompleteNative", productId, requestKey, price);
    }

    @Implementation
    protected static void priceStringRequestCompleteNative(String productId, long requestKey, String priceString) {
        NativeCalls.record("priceStringRequestCompleteNative", productId, requestKey, priceString);
    }

    @Implementation
    protected static void currencyCodeRequestCompleteNative(String productId, long requestKey, String currencyCode) {
        NativeCalls.record("currencyCodeRequestCompleteNative", productId, requestKey, currencyCode);
    }

    @Implementation
    protected static void storeAccountCountryCodeRequestCompleteNative(long requestKey, String countryCode) {
        NativeCalls.record("storeAccountCountryCodeRequestCompleteNative", requestKey, countryCode);
    }

    @Implementation
    protected static void isProductEligibleForFreeTrialRequestCompleteNative(String productId, long requestKey,
            boolean isEligible) {
        NativeCalls.record("isProductEligibleForFreeTrialRequestCompleteNative", productId, requestKey, isEligible);
    }

    @Implementation
    protected static void isPurchasingSupportedRequestCompleteNative(long requestKey, boolean isSupported) {
        NativeCalls.record("isPurchasingSupportedRequestCompleteNative", requestKey, isSupported);
    }
}
