// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// a catalogue product's details. An in-app product has a one-time offer; a subscription has one
// offer whose pricing phases are a free trial (0 micros), when the catalogue gives trial days, and
// then the price.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds a product id and either its one-time offer or its list of subscription offers, exactly as
 * given to the package-private constructor. The getters hand back those same references.
 */
public final class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
            List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        mProductId = productId;
        mOneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        mSubscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return mProductId;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    /** Null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    abstract static class Price {
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;
        private final String mFormattedPrice;

        Price(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            mPriceAmountMicros = priceAmountMicros;
            mPriceCurrencyCode = priceCurrencyCode;
            mFormattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }

    /**
     * A phase here carries only its price. The library's pricing phase also gives the billing
     * period, the billing cycle count and the recurrence mode, which this stub lacks.
     */
    public static final class PricingPhase extends Price {
        PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            mOfferToken = offerToken;
            mPricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }
}
