/*
 * Adapts the Google Play Billing client to the Provider interface: it registers product ids,
 * caches their ProductDetails, launches purchase flows and turns Play Purchase objects into
 * Transaction values for the ProviderDelegate. Registration comes first, and a purchase requested
 * while registration is running, or before it has finished once, is queued and replayed by
 * runPostRegisterCallbacks. performPurchase branches into a subscription path, which may replace
 * an owned subscription in the same group, or an in-app path; both query owned purchases before
 * launchBillingFlow, and results arrive later in onPurchasesUpdated. Reported purchases stay in
 * _pendingTransactions by token until finishTransaction consumes or acknowledges them, and _lock
 * guards all mutable state shared with asynchronous billing callbacks.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.UnfetchedProduct;
import com.velsavio.inapppurchases.FlatListsHelper;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;
import com.velsavio.inapppurchases.providers.google.BillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class GoogleProvider extends ProviderBase implements PurchasesUpdatedListener {
    private static final String LOG_DOMAIN = "GoogleProvider";
    private static final String ERROR_DOMAIN = LOG_DOMAIN;
    /**
     * Lookup table for bytesToHex; the index of each character is the nibble value it encodes.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Play reports prices in micro-units, so dividing by one million gives the currency amount,
     * e.g. 1,990,000 micros becomes 1.99.
     */
    final double MICRO_UNITS_COEFF = 1e6;
    private final BillingService _billingService;
    /**
     * Product id of the purchase flow currently in flight, or the empty string when none is;
     * onPurchasesUpdated reads it to name the product in cancel and failure reports, because that
     * callback does not receive the id.
     */
    private String _currentPurchaseProductId = "";
    /**
     * The three id sets are replaced as a whole by each registerProducts call, and they decide
     * whether a product is consumed or acknowledged and which Play product type is queried.
     */
    private final Set<String> _nonConsumableIds = new HashSet<>();
    private final Set<String> _consumableIds = new HashSet<>();
    private final Set<String> _subscriptionsIds = new HashSet<>();
    //lock both ids list and _products
    private final HashMap<String, ProductDetails> _products = new HashMap<>();
    /**
     * Transactions already reported to the delegate and not yet finished, keyed by purchase token;
     * finishTransaction(String) looks tokens up here before querying Play again.
     */
    private final HashMap<String, Transaction> _pendingTransactions = new HashMap<>();
    /**
     * Both proration modes start as immediate with time proration until
     * setSubscriptionProrationModes changes them; getSubscriptionProrationMode picks between them.
     */
    private Provider.SubscriptionProrationMode _upgradeProrationMode = Provider.SubscriptionProrationMode.ImmediateWithTimeProration;
    private Provider.SubscriptionProrationMode _downgradeProrationMode = Provider.SubscriptionProrationMode.ImmediateWithTimeProration;
    /**
     * Stays null until registerSubscriptionGroups is called, and while it is null performPurchase
     * sends every product, subscriptions included, down the in-app path.
     */
    private SubscriptionGrouping _subscriptionGrouping = null;
    /**
     * Null until the billing config callback succeeds; getStoreAccountCountryCode maps null to the
     * empty string.
     */
    private String _storeAccountCountryCode = null;
    private final Object _lock = new Object();

    /**
     * The provider is marked as initializing before the config request goes out, and it becomes
     * initialized in the callback whatever the outcome, so a failed config query still releases
     * post-initialization callbacks but leaves the country code unset.
     */
    public GoogleProvider(Context context, ProviderDelegate delegate) {
        super(delegate);
        _billingService = new BillingService(context, this);

        setAsInitializing();
        _billingService.getBillingConfigAsync((billingResult, config) -> {
            // The country code is stored only on an OK response with a non-null config; any other
            // result leaves the field null.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && config != null) {
                synchronized (_lock) {
                    _storeAccountCountryCode = config.getCountryCode();
                }
            }
            // Initialized is set before the post-initialization callbacks run, so a callback that
            // checks the initialization state sees it as complete.
            setAsInitialized();
            runPostInitializationCallbacks();
        });
    }

    @Override
    public boolean isPurchasingSupported() {
        return _billingService.isPurchasingSupported();
    }

    @Override
    public boolean registerProducts(String[] consumableIds, String[] nonConsumableIds, String[] subscriptionsIds) {
        // The call is rejected only when all three lists are null or empty; a single non-empty
        // list is enough to proceed.
        if ((nonConsumableIds == null || nonConsumableIds.length == 0) &&
                (consumableIds == null || consumableIds.length == 0) &&
                (subscriptionsIds == null || subscriptionsIds.length == 0)) {
            Log.e(LOG_DOMAIN, "Empty product Id lists");
            return false;
        }

        if (isRegistering()) {
            Log.e(LOG_DOMAIN, "A product list registration is already in progress");
            return false;
        }

        List<String> nonConsumableProductIds;
        List<String> subscriptionProductIds;

        // The id sets and the two request lists are built under one lock, so the request matches
        // the sets that purchase and finish logic consult later. Null entries are dropped, and
        // duplicates collapse because the sets are HashSets.
        synchronized (_lock) {
            _nonConsumableIds.clear();
            _nonConsumableIds.addAll(asListSkipNulls(nonConsumableIds));

            _consumableIds.clear();
            _consumableIds.addAll(asListSkipNulls(consumableIds));

            _subscriptionsIds.clear();
            _subscriptionsIds.addAll(asListSkipNulls(subscriptionsIds));

            // Consumable and non-consumable ids go to Play together as one request list, and
            // subscriptions go in a separate list, because both in-app kinds share a single Play
            // product type.
            nonConsumableProductIds = new ArrayList<>(_nonConsumableIds.size() + _consumableIds.size());
            nonConsumableProductIds.addAll(_nonConsumableIds);
            nonConsumableProductIds.addAll(_consumableIds);

            subscriptionProductIds = new ArrayList<>(_subscriptionsIds);
        }

        setAsRegistering();

        // The lambda captures the two local lists, not the sets, so a later registerProducts call
        // that changes the sets does not alter which ids this callback reports as requested.
        _billingService.queryProductDetailsAsync(nonConsumableProductIds, subscriptionProductIds, (billingResult, productDetailsResult) -> {
            // Registered is set before any delegate call, so a delegate that starts a purchase
            // from registerProductsComplete is not queued again behind registration.
            setAsRegistered();

            List<ProductDetails> googleProducts = productDetailsResult.getProductDetailsList();
            // On a non-OK response every requested id is reported as failed, both kinds together,
            // using the Play response code and message.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                List<String> requestedIds = new ArrayList<>(nonConsumableProductIds.size() + subscriptionProductIds.size());
                requestedIds.addAll(nonConsumableProductIds);
                requestedIds.addAll(subscriptionProductIds);
                String requestedIdsStr = FlatListsHelper.join(requestedIds);
                getDelegate().registerProductsFailed(requestedIdsStr, ERROR_DOMAIN, billingResult.getResponseCode(), errorMessageForPurchaseFailure(billingResult, false));
            } else if (googleProducts.isEmpty()) {
                List<UnfetchedProduct> unfetchedProductList = productDetailsResult.getUnfetchedProductList();
                List<String> requestedButNotReturnedIds = new ArrayList<>(unfetchedProductList.size());
                for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
                    requestedButNotReturnedIds.add(unfetchedProduct.getProductId());
                }
                String requestedButNotReturnedIdsStr = FlatListsHelper.join(requestedButNotReturnedIds);
                getDelegate().registerProductsFailed(requestedButNotReturnedIdsStr, velsavioErrorDomain(),
                        Provider.VelsavioErrorCode.UnknownProducts, descriptionFromVelsavioError(Provider.VelsavioErrorCode.UnknownProducts));
            } else {
                List<String> returnedIds = new ArrayList<>(googleProducts.size());
                synchronized (_lock) {
                    for (ProductDetails googleProduct : googleProducts) {
                        String productId = googleProduct.getProductId();
                        // An existing entry is never overwritten, so details fetched by an earlier
                        // registration stay cached for a product id even when a later registration
                        // returns it again.
                        if (!_products.containsKey(productId)) {
                            _products.put(productId, googleProduct);
                        }
                        returnedIds.add(productId);
                    }
                }
                final String returnedIdsStr = FlatListsHelper.join(returnedIds);
                getDelegate().registerProductsComplete(returnedIdsStr);
            }

            // Runs in every branch, success or failure, so purchases queued in performPurchase are
            // replayed even after a failed registration; they then fail with UnknownProduct if
            // their details were never cached.
            runPostRegisterCallbacks();
        });
        return true;
    }

    /**
     * Returns an empty list for a null array and drops null elements, e.g. {"a", null, "b"} gives
     * ["a", "b"].
     */
    private List<String> asListSkipNulls(String[] array) {
        if (array == null) return new ArrayList<>();
        List<String> list = new ArrayList<>(array.length);
        for (String s : array) {
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    @Override
    public void forceUpdate() {
        // Re-scans every owned purchase and re-reports those the app may still need to handle; a
        // non-OK query is ignored silently.
        _billingService.queryPurchasesAsync((billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Transaction transaction = purchaseToTransaction(purchase);
                    String productId = transaction.productId();
                    if (productId == null || productId.isEmpty()) {
                        Log.e(LOG_DOMAIN, "Empty product Id");
                    } else {
                        // && binds tighter than ||, so a purchase is reported when its product is
                        // neither non-consumable nor subscription (consumables and unregistered
                        // ids), or when it is still unacknowledged; an acknowledged subscription
                        // or non-consumable is skipped.
                        if (!isNonConsumable(productId) && !isSubscription(productId) || !transaction.isAcknowledged()) {
                            addPendingTransaction(transaction);
                            getDelegate().purchaseComplete(transaction);
                        }
                    }
                }
            }
        });
    }

    private boolean isConsumable(String productId) {
        synchronized (_lock) {
            return _consumableIds.contains(productId);
        }
    }

    private boolean isNonConsumable(String productId) {
        synchronized (_lock) {
            return _nonConsumableIds.contains(productId);
        }
    }

    /**
     * In-app means either consumable kind; processPurchaseFailure checks this before
     * isSubscription, so an id placed in both an in-app set and the subscription set is queried as
     * INAPP.
     */
    private boolean isInApp(String productId) {
        return isConsumable(productId) || isNonConsumable(productId);
    }

    private boolean isSubscription(String productId) {
        synchronized (_lock) {
            return _subscriptionsIds.contains(productId);
        }
    }

    /**
     * Purchases still awaiting payment are never stored, and the first transaction stored for a
     * token is kept, so reporting the same purchase twice does not replace it.
     */
    private void addPendingTransaction(Transaction transaction) {
        synchronized (_lock) {
            if (!transaction.isPendingPayment() && !_pendingTransactions.containsKey(transaction.token())) {
                _pendingTransactions.put(transaction.token(), transaction);
            }
        }
    }

    /**
     * Turns a failed billing result into a delegate callback; ITEM_ALREADY_OWNED gets an extra
     * check of owned purchases so that an owned product is reported as a completed purchase rather
     * than a failure.
     */
    private void processPurchaseFailure(String productId, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String errorMsg = errorMessageForPurchaseFailure(billingResult, isConsumable(productId));

        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            String productType = null;

            // The product type decides which owned-purchase list to search; an id in none of the
            // registered sets leaves it null and falls through to a plain failure.
            if (isInApp(productId)) {
                productType = BillingClient.ProductType.INAPP;
            } else {
                if (isSubscription(productId)) {
                    productType = BillingClient.ProductType.SUBS;
                }
            }

            if (productType != null) {
                _billingService.queryPurchasesAsync(productType, (ownedPurchasesResult, list) -> {
                    if (ownedPurchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        getDelegate().purchaseFailed(filterProductId(productId), ERROR_DOMAIN, responseCode, errorMsg);
                        return;
                    }
                    // The first owned purchase listing this product is reported as complete and
                    // ends the search; if no purchase matches, the original ITEM_ALREADY_OWNED
                    // failure is reported with its response code and message.
                    for (Purchase purchase : list) {
                        List<String> prods = purchase.getProducts();
                        if (prods.contains(productId)) {
                            Transaction transaction = purchaseToTransaction(purchase);
                            addPendingTransaction(transaction);
                            getDelegate().purchaseComplete(transaction);
                            return;
                        }
                    }
                    getDelegate().purchaseFailed(filterProductId(productId), ERROR_DOMAIN, responseCode, errorMsg);
                });
                // Returning here keeps the fall-through failure below from being reported as well;
                // the owned-purchase callback is then the only one that reports.
                return;
            }
        }
        getDelegate().purchaseFailed(filterProductId(productId), ERROR_DOMAIN, responseCode, errorMsg);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For byte -81, v = -81 & 0xFF
     * = 175, 175 >>> 4 = 10 gives 'A' and 175 & 0x0F = 15 gives 'F', so the pair is "AF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 so that the shift never brings
            // in sign bits.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Maps the library's own proration enum onto the Play replacement-mode constants; a value with
     * no case here becomes UNKNOWN_REPLACEMENT_MODE.
     */
    private int subscriptionToBillingFlowParamsProrationMode(Provider.SubscriptionProrationMode prorationMode) {
        switch (prorationMode) {
            case ImmediateAndChargeProratedPrice:
                return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE;
            case ImmediateWithoutProration:
                return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION;
            case ImmediateWithTimeProration:
                return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION;
            case Deferred:
                return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED;
            default:
                return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.UNKNOWN_REPLACEMENT_MODE;
        }
    }

    @Override
    public void registerSubscriptionGroups(SubscriptionGrouping grouping) {
        synchronized (_lock) {
            _subscriptionGrouping = grouping;
        }
    }

    @Override
    public void setSubscriptionProrationModes(Provider.SubscriptionProrationMode upgradeProrationMode, Provider.SubscriptionProrationMode downgradeProrationMode) {
        synchronized (_lock) {
            _upgradeProrationMode = upgradeProrationMode;
            _downgradeProrationMode = downgradeProrationMode;
        }
    }

    /**
     * Compares the two products' positions within the same group: a higher index for the new
     * product than for the old one selects the downgrade mode, and an equal or lower index selects
     * the upgrade mode. For example, moving from index 0 to index 2 uses _downgradeProrationMode,
     * and moving from index 2 to index 0 uses _upgradeProrationMode.
     */
    private int getSubscriptionProrationMode(String purchasedProductId, String oldProductId, int groupIndex) {
        Provider.SubscriptionProrationMode prorationMode;
        synchronized (_lock) {
            int purchasedProductIndex = _subscriptionGrouping.getIndexInGroupForSubscriptionProductId(purchasedProductId, groupIndex);
            int oldProductIndex = _subscriptionGrouping.getIndexInGroupForSubscriptionProductId(oldProductId, groupIndex);
            prorationMode = (purchasedProductIndex > oldProductIndex) ? _downgradeProrationMode : _upgradeProrationMode;
        }
        return subscriptionToBillingFlowParamsProrationMode(prorationMode);
    }

    private void launchBillingFlow(Activity activity, BillingFlowParams.Builder billingFlowParamsBuilder, String purchasedProductId, String accountId, boolean hashAccountId) {
        // The account id is attached only when it is non-empty. With hashAccountId set, the
        // SHA-256 digest of its default-charset bytes is sent as 64 uppercase hex characters, so
        // the 32-byte digest becomes a 64-character string.
        if (accountId != null && !accountId.isEmpty()) {
            if (hashAccountId) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] hash = messageDigest.digest(accountId.getBytes());

                    if (hash.length > 0) {
                        accountId = bytesToHex(hash);
                        billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
                    }
                } catch (Exception e) {
                    Log.e(LOG_DOMAIN, "Error creating account Id hash: " + e.getMessage());
                }
            } else {
                billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
            }
        }

        // Only the launch result is handled here; the purchase outcome itself arrives later
        // through onPurchasesUpdated.
        BillingResult billingResult = _billingService.launchBillingFlow(activity, billingFlowParamsBuilder.build());
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            // A failed launch will not produce an onPurchasesUpdated call for this attempt, so the
            // in-flight id is cleared here instead; the reports below use the method parameter,
            // not the field.
            synchronized (_lock) {
                if (!_currentPurchaseProductId.isEmpty()) {
                    _currentPurchaseProductId = "";
                }
            }
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                getDelegate().purchaseCancelled(filterProductId(purchasedProductId));
            } else {
                processPurchaseFailure(purchasedProductId, billingResult);
            }
        }
    }

    /**
     * Callers reach this only when _subscriptionGrouping is non-null, because performPurchase
     * checks hasGroupingBeenRegistered first. A product that belongs to no group, with a negative
     * index, fails with the Unknown code before anything is queried.
     */
    private void performSubscriptionPurchase(Activity activity, BillingFlowParams.Builder billingFlowParamsBuilder, String purchasedProductId, String accountId, boolean hashAccountId) {
        int groupIndex;
        synchronized (_lock) {
            groupIndex = _subscriptionGrouping.getSubscriptionGroupIndexForProductId(purchasedProductId);
        }
        if (groupIndex < 0) {
            processVelsavioError(Provider.VelsavioErrorCode.Unknown, purchasedProductId, getDelegate());
            return;
        }

        _billingService.queryPurchasesAsync(BillingClient.ProductType.SUBS, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                processPurchaseFailure(purchasedProductId, billingResult);
                return;
            }

            // Scans owned subscriptions twice over: first for a pending purchase of the same
            // product, then for any owned product in the same group, which turns the new purchase
            // into a replacement of that purchase.
            for (Purchase purchase : list) {
                List<String> prods = purchase.getProducts();
                for (String product : prods) {
                    // A pending purchase of the requested product is reported as complete instead
                    // of starting a second flow; addPendingTransaction does not store it because
                    // it is pending payment.
                    if (Objects.equals(product, purchasedProductId) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        Transaction transaction = purchaseToTransaction(purchase);
                        addPendingTransaction(transaction);
                        getDelegate().purchaseComplete(transaction);
                        return;
                    }
                    int ownedProductGroupIndex;
                    synchronized (_lock) {
                        ownedProductGroupIndex = _subscriptionGrouping.getSubscriptionGroupIndexForProductId(product);
                    }
                    // break leaves only the inner loop over this purchase's products, so the outer
                    // loop goes on, and a later owned purchase in the same group sets the update
                    // parameters again; the last match checked is the one used.
                    if (ownedProductGroupIndex == groupIndex) {
                        int replacementMode = getSubscriptionProrationMode(purchasedProductId, product, groupIndex);
                        billingFlowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(purchase.getPurchaseToken())
                                .setSubscriptionReplacementMode(replacementMode)
                                .build());
                        break;
                    }
                }
            }

            // Runs after the scan whether or not update parameters were set, so a subscription
            // with no owned group member launches as a fresh purchase.
            launchBillingFlow(activity, billingFlowParamsBuilder, purchasedProductId, accountId, hashAccountId);
        });
    }

    /**
     * Same pending-purchase check as the subscription path, without any replacement logic: a
     * pending purchase of this product is reported as complete and no flow is launched.
     */
    private void performInAppPurchase(Activity activity, BillingFlowParams.Builder billingFlowParamsBuilder, String purchasedProductId, String accountId, boolean hashAccountId) {
        _billingService.queryPurchasesAsync(BillingClient.ProductType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                processPurchaseFailure(purchasedProductId, billingResult);
                return;
            }

            for (Purchase purchase : list) {
                List<String> prods = purchase.getProducts();
                for (String product : prods) {
                    if (Objects.equals(product, purchasedProductId) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        Transaction transaction = purchaseToTransaction(purchase);
                        addPendingTransaction(transaction);
                        getDelegate().purchaseComplete(transaction);
                        return;
                    }
                }
            }

            launchBillingFlow(activity, billingFlowParamsBuilder, purchasedProductId, accountId, hashAccountId);
        });
    }

    @Override
    public boolean performPurchase(Activity activity, String productId, String accountId, boolean hashAccountId) {
        if (productId == null || productId.isEmpty()) {
            processVelsavioError(Provider.VelsavioErrorCode.InvalidProductId, productId, getDelegate());
            return false;
        }

        // A purchase made before the first registration completes, or while one is running, is
        // replayed once registration finishes; this call still returns true, and the replayed
        // call's return value is discarded.
        if (isRegistering() || !hasRegisteredOnce()) {
            addPostRegisterCallback(() -> performPurchase(activity, productId, accountId, hashAccountId));
        } else {
            ProductDetails productDetails;
            synchronized (_lock) {
                productDetails = _products.get(productId);
            }
            if (productDetails == null) {
                processVelsavioError(Provider.VelsavioErrorCode.UnknownProduct, productId, getDelegate());
                return false;
            }

            // Set before the owned-purchase query and the launch, so onPurchasesUpdated can name
            // the product in cancel and failure reports for this flow.
            synchronized (_lock) {
                _currentPurchaseProductId = productId;
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new LinkedList<>();
            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();

            productDetailsParamsBuilder.setProductDetails(productDetails);

            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();

            boolean hasGroupingBeenRegistered;
            synchronized (_lock) {
                hasGroupingBeenRegistered = _subscriptionGrouping != null;
            }
            // Only a registered subscription with a grouping goes through the subscription path;
            // without a grouping a subscription takes the in-app path and no offer token is set.
            if (hasGroupingBeenRegistered && isSubscription(productId)) {
                if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                    try {
                        // Always uses the first offer in the list; getPrice and
                        // isProductEligibleForFreeTrial read their pricing phases from that same
                        // first offer.
                        productDetailsParamsBuilder.setOfferToken(subscriptionOfferDetails.get(0).getOfferToken());
                    } catch (NullPointerException e) {
                        Log.e(LOG_DOMAIN, "Failed to get offer token: " + e.getMessage());
                        processVelsavioError(Provider.VelsavioErrorCode.Unknown, productId, getDelegate());
                        return false;
                    }
                }
                productDetailsParamsList.add(productDetailsParamsBuilder.build());
                billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);
                performSubscriptionPurchase(activity, billingFlowParamsBuilder, productId, accountId, hashAccountId);
            } else {
                productDetailsParamsList.add(productDetailsParamsBuilder.build());
                billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);
                performInAppPurchase(activity, billingFlowParamsBuilder, productId, accountId, hashAccountId);
            }
        }

        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        String productId;

        synchronized (_lock) {
            productId = _currentPurchaseProductId;
            _currentPurchaseProductId = "";
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Every purchase in the list is reported and stored; an OK result with no purchases
            // triggers a full re-scan through forceUpdate instead.
            if (list != null && !list.isEmpty()) {
                for (Purchase purchase : list) {
                    Transaction transaction = purchaseToTransaction(purchase);
                    addPendingTransaction(transaction);
                    getDelegate().purchaseComplete(transaction);
                }
            } else {
                forceUpdate();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            getDelegate().purchaseCancelled(filterProductId(productId));
        } else {
            processPurchaseFailure(productId, billingResult);
        }
    }

    /**
     * Uses only the first product of a purchase as its product id, or the empty string when the
     * purchase lists none, and converts the purchase time from milliseconds to seconds, e.g.
     * 1,700,000,000,123 becomes 1,700,000,000 through integer division.
     */
    private static Transaction purchaseToTransaction(Purchase purchase) {
        String productId = "";
        if (!purchase.getProducts().isEmpty()) {
            productId = purchase.getProducts().get(0);
        }
        return new Transaction(purchase.getPurchaseToken(), productId, purchase.getOriginalJson(), purchase.getSignature(),
                purchase.getOrderId(), purchase.getPurchaseTime() / 1000L, -1, false, purchase.getPurchaseState() == Purchase.PurchaseState.PENDING,
                purchase.isAcknowledged());
    }

    @Override
    public void restorePurchases() {
        // Always reported as failed; owned purchases are re-surfaced through forceUpdate instead.
        getDelegate().restorePurchasesFailed("Not supported operation");
    }

    /**
     * Returns the cached details from registration, or null with a log entry when the id was never
     * returned by Play.
     */
    private ProductDetails getProductDetails(String productId) {
        ProductDetails googleProduct;
        synchronized (_lock) {
            googleProduct = _products.get(productId);
        }
        if (googleProduct == null) {
            Log.e(LOG_DOMAIN, String.format("Product details not found for productId %s", productId));
            return null;
        }

        return googleProduct;
    }

    /**
     * Returns the pricing phases of the first subscription offer, or null when the product is
     * unknown or has no subscription offers.
     */
    private List<ProductDetails.PricingPhase> getSubscriptionPricingPhases(String productId) {
        ProductDetails googleProduct = getProductDetails(productId);

        if (googleProduct == null) {
            return null;
        }

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = googleProduct.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails == null || subscriptionOfferDetails.isEmpty()) {
            Log.e(LOG_DOMAIN, String.format("Subscription data not found for productId %s", productId));
            return null;
        } else {
            return subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList();
        }
    }

    /**
     * The first phase is the one checked for a free trial in isProductEligibleForFreeTrial.
     */
    private ProductDetails.PricingPhase getSubscriptionFirstPricingPhase(String productId) {
        List<ProductDetails.PricingPhase> pricingPhases = getSubscriptionPricingPhases(productId);
        if (pricingPhases == null || pricingPhases.isEmpty()) return null;

        return pricingPhases.get(0);
    }

    /**
     * The last phase is used as the price of a subscription. With phases [0 micros, 4,990,000
     * micros], getPrice returns 4.99 while the first phase marks a free trial.
     */
    private ProductDetails.PricingPhase getSubscriptionLastPricingPhase(String productId) {
        List<ProductDetails.PricingPhase> pricingPhases = getSubscriptionPricingPhases(productId);
        if (pricingPhases == null || pricingPhases.isEmpty()) return null;

        return pricingPhases.get(pricingPhases.size() - 1);
    }

    /**
     * Returns null when the product is unknown or has no one-time offer, for example a
     * subscription id that is not in the subscription set.
     */
    private ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseDetails(String productId) {
        ProductDetails googleProduct = getProductDetails(productId);

        if (googleProduct == null) {
            return null;
        }

        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = googleProduct.getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails == null) {
            Log.e(LOG_DOMAIN, String.format("product details not found for productId %s", productId));
            return null;
        }

        return oneTimePurchaseOfferDetails;
    }

    @Override
    public double getPrice(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return -1;
        }

        double result = -1;

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase lastPricingPhase = getSubscriptionLastPricingPhase(productId);
            if (lastPricingPhase != null) {
                result = (double) lastPricingPhase.getPriceAmountMicros() / MICRO_UNITS_COEFF;
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = getOneTimePurchaseDetails(productId);

            if (oneTimePurchaseOfferDetails != null) {
                result = (double) oneTimePurchaseOfferDetails.getPriceAmountMicros() / MICRO_UNITS_COEFF;
            }
        }

        return result;
    }

    @Override
    public String getCurrencyCode(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        String priceCurrencyCode = "";
        if (isSubscription(productId)) {
            ProductDetails.PricingPhase lastPricingPhase = getSubscriptionLastPricingPhase(productId);
            if (lastPricingPhase != null) {
                priceCurrencyCode = lastPricingPhase.getPriceCurrencyCode();
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = getOneTimePurchaseDetails(productId);
            if (oneTimePurchaseOfferDetails != null) {
                priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            }
        }

        return priceCurrencyCode;
    }

    @Override
    public String getPriceString(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        String result = "";

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase lastPricingPhase = getSubscriptionLastPricingPhase(productId);
            if (lastPricingPhase != null) {
                result = lastPricingPhase.getFormattedPrice();
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = getOneTimePurchaseDetails(productId);
            if (oneTimePurchaseOfferDetails != null) {
                result = oneTimePurchaseOfferDetails.getFormattedPrice();
            }
        }

        return result;
    }

    @Override
    public String getStoreAccountCountryCode() {
        synchronized (_lock) {
            return _storeAccountCountryCode != null ? _storeAccountCountryCode : "";
        }
    }

    @Override
    public boolean isProductEligibleForFreeTrial(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        }

        boolean isEligible = false;

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase pricingPhase = getSubscriptionFirstPricingPhase(productId);
            if (pricingPhase != null && pricingPhase.getPriceAmountMicros() == 0) {
                isEligible = true;
            }
        }

        return isEligible;
    }

    @Override
    public void finishTransaction(Transaction transaction) {
        if (transaction == null) {
            getDelegate().finishPurchaseFailed("", "transaction must not be null");
            return;
        }

        String productId = transaction.productId();

        if (productId == null || productId.isEmpty()) {
            getDelegate().finishPurchaseFailed("", "productId must not be null or empty");
            return;
        }

        String token = transaction.token();

        if (token == null || token.isEmpty()) {
            getDelegate().finishPurchaseFailed(productId, "token must not be null or empty");
            return;
        }

        // Non-consumables and subscriptions are acknowledged and consumables are consumed; the
        // non-consumable and subscription check runs first, so an id in several sets is
        // acknowledged. An unregistered id fails.
        if (isNonConsumable(productId) || isSubscription(productId)) {
            finishTransaction(productId, token, false);
        } else if (isConsumable(productId)) {
            finishTransaction(productId, token, true);
        } else {
            getDelegate().finishPurchaseFailed(productId, "product type not found");
        }
    }

    private void finishTransaction(String productId, String token, boolean consume) {
        if (consume) {
            consumeProduct(productId, token);
        } else {
            acknowledgePurchase(productId, token);
        }
    }

    @Override
    public void finishTransaction(String token) {
        if (token != null && !token.isEmpty()) {
            Transaction transaction;
            synchronized (_lock) {
                transaction = _pendingTransactions.get(token);
            }
            if (transaction != null) {
                finishTransaction(transaction);
            } else {
                _billingService.queryPurchasesAsync((billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                synchronized (_lock) {
                                    // put here replaces any stored entry for the token, unlike
                                    // addPendingTransaction, and only fully purchased items are
                                    // added, so a pending-payment token is reported as not found.
                                    _pendingTransactions.put(purchase.getPurchaseToken(), purchaseToTransaction(purchase));
                                }
                            }
                        }

                        Transaction trans;
                        synchronized (_lock) {
                            trans = _pendingTransactions.get(token);
                        }
                        if (trans != null) {
                            finishTransaction(trans);
                            return;
                        }
                    }
                    // Reached on a non-OK query or when the token is still unknown after the
                    // refresh; the product id is not known here, so the empty string is reported.
                    getDelegate().finishPurchaseFailed("", "transaction not found");
                });
            }
        } else {
            getDelegate().finishPurchaseFailed("", "token must not be null or empty");
        }
    }

    /**
     * Consumption is retried with exponential backoff through the attempts context; the stored
     * transaction is removed whether consumption succeeded or failed, so a failed consume needs a
     * fresh lookup through finishTransaction(String) to try again.
     */
    private void consumeProduct(String productId, String token) {
        AttemptsContext attemptsContext = AttemptsContext.newBuilder()
                .setRetryMode(AttemptsContext.RetryMode.EXPONENTIAL)
                .build();

        _billingService.consumeAsync(token, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                getDelegate().finishPurchaseComplete(productId);
            } else {
                getDelegate().finishPurchaseFailed(productId, "response code:" + billingResult.getResponseCode());
            }
            synchronized (_lock) {
                // Removes by the token the callback returns rather than the token that was passed
                // in.
                _pendingTransactions.remove(purchaseToken);
            }
        }, attemptsContext);
    }

    /**
     * Acknowledgement uses the same exponential retry setup as consumeProduct and likewise drops
     * the stored transaction after any outcome.
     */
    private void acknowledgePurchase(String productId, String token) {
        AttemptsContext attemptsContext = AttemptsContext.newBuilder()
                .setRetryMode(AttemptsContext.RetryMode.EXPONENTIAL)
                .build();
        _billingService.acknowledgePurchase(token, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                getDelegate().finishPurchaseComplete(productId);
            } else {
                getDelegate().finishPurchaseFailed(productId, "response code:" + billingResult.getResponseCode());
            }
            synchronized (_lock) {
                _pendingTransactions.remove(token);
            }
        }, attemptsContext);
    }

    /**
     * Play's debug message takes priority whenever it is non-empty; otherwise a fixed text is
     * chosen by response code, and codes with no case give the empty string.
     */
    private static String errorMessageForPurchaseFailure(BillingResult billingResult, boolean consumable) {
        String debugMessage = billingResult.getDebugMessage();
        if (!debugMessage.isEmpty()) {
            return debugMessage;
        }

        String message = "";
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                message = "OK";
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                message = "User has cancelled";
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                message = "Service is currently unavailable";
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                message = "Requested product is not available for purchase";
                break;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                message = "An error has occurred";
                break;

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                message = "A timeout has occurred";
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The consumable flag changes only this message, because an owned consumable means
                // an earlier purchase has not been consumed yet.
                if (consumable) {
                    message = "A purchase is already pending for this product";
                } else {
                    message = "Product is already owned";
                }
                break;

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                message = "Product is not owned";
                break;
        }
        return message;
    }
}
