// Stand-in for the Google Play Billing Library (a billing service, not rebuilt; it answers unpaid):
// what launchBillingFlow is asked to sell: the product with its offer, the buyer's account id, and
// the subscription it replaces, if any. SubscriptionUpdateParams' builder is the params itself.
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries what each builder was given, unchecked, into package-visible final fields. The product
 * list is kept by reference, not copied, so a later change to that list shows through in the built
 * params.
 */
public final class BillingFlowParams {
    final String mObfuscatedAccountId;
    final List<ProductDetailsParams> mProductDetailsParamsList;
    final SubscriptionUpdateParams mSubscriptionUpdateParams;

    private BillingFlowParams(Builder builder) {
        mObfuscatedAccountId = builder.mObfuscatedAccountId;
        mProductDetailsParamsList = builder.mProductDetailsParamsList;
        mSubscriptionUpdateParams = builder.mSubscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mObfuscatedAccountId;
        private List<ProductDetailsParams> mProductDetailsParamsList;
        private SubscriptionUpdateParams mSubscriptionUpdateParams;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            mSubscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        /**
         * This builds even with no product details list set, unlike the Play Billing Library,
         * whose build() throws when that list is missing or empty.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails mProductDetails;
        final String mOfferToken;

        private ProductDetailsParams(Builder builder) {
            mProductDetails = builder.mProductDetails;
            mOfferToken = builder.mOfferToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;
            private String mOfferToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(this);
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        public @interface ReplacementMode {
            int UNKNOWN_REPLACEMENT_MODE = 0;
            int WITH_TIME_PRORATION = 1;
            int CHARGE_PRORATED_PRICE = 2;
            int WITHOUT_PRORATION = 3;
            int DEFERRED = 6;
        }

        String mOldPurchaseToken;
        int mSubscriptionReplacementMode;

        public static SubscriptionUpdateParams newBuilder() {
            return new SubscriptionUpdateParams();
        }

        public SubscriptionUpdateParams setOldPurchaseToken(String oldPurchaseToken) {
            mOldPurchaseToken = oldPurchaseToken;
            return this;
        }

        public SubscriptionUpdateParams setSubscriptionReplacementMode(int subscriptionReplacementMode) {
            mSubscriptionReplacementMode = subscriptionReplacementMode;
            return this;
        }

        public SubscriptionUpdateParams build() {
            return this;
        }
    }
}
