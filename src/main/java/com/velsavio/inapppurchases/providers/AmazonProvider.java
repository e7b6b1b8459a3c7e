/*
 * Store backend built on the Amazon in-app purchasing SDK. Requests go out through
 * PurchasingService, and their results arrive later on this object's PurchasingListener callbacks,
 * which report to the ProviderDelegate. The constructor registers the listener and asks for user
 * data, and that response ends the initializing state. registerProducts queues ids and fetches
 * them in batches of up to 100; each response triggers the next batch until the queue is empty,
 * and only then are the products committed and deferred purchases released. Request ids map each
 * response back to its product or restore flag, and delivered transactions are kept by token until
 * finished.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.velsavio.inapppurchases.FlatListsHelper;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonProvider extends ProviderBase implements PurchasingListener {
    final private static String LOG_DOMAIN = "AmazonProvider";
    final private static String ERROR_DOMAIN = LOG_DOMAIN;

    /**
     * Queue of ids still to be requested; it is not final because fetchProducts reassigns it to
     * the tail view when more than 100 remain.
     */
    private List<String> _productsToFetch = new ArrayList<>();
    /**
     * Products from completed registrations; performPurchase and getPriceString look ids up here.
     */
    private final HashMap<String, Product> _products = new HashMap<>();
    /**
     * Staging map filled across batch responses and moved into _products only after the last
     * batch, so a fetch still in progress is never visible.
     */
    private final HashMap<String, Product> _fetchedProducts = new HashMap<>();
    /**
     * Ids reported unavailable across batches; they name the failing ids when no product came back
     * at all.
     */
    private final HashSet<String> _failedProducts = new HashSet<>();
    /**
     * Maps each outstanding purchase request to its product id so onPurchaseResponse can tell
     * which product it concerns.
     */
    private final HashMap<RequestId, String> _purchaseRequests = new HashMap<>();
    /**
     * Maps each purchase-updates request to true for a restore and false for a plain update.
     */
    private final HashMap<RequestId, Boolean> _updateRequests = new HashMap<>();
    /**
     * Transactions handed to the delegate but not yet finished, keyed by token so
     * finishTransaction(String) can find them.
     */
    private final HashMap<String, Transaction> _pendingTransactions = new HashMap<>();
    private String _storeAccountCountryCode = null;
    /**
     * Starts true and changes only when the last product batch answers, becoming false if that
     * answer was NOT_SUPPORTED.
     */
    private boolean _isPurchasingSupported = true;

    /**
     * A null activity is rejected up front, and the listener is registered before getUserData so
     * that request's response reaches onUserDataResponse.
     */
    public AmazonProvider(Activity activity, ProviderDelegate delegate) {
        super(delegate);
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }

        // Stays initializing until onUserDataResponse arrives, whether that request succeeds or
        // fails.
        setAsInitializing();

        PurchasingService.registerListener(activity, this);
        PurchasingService.getUserData();
    }

    public boolean isPurchasingSupported() {
        return _isPurchasingSupported;
    }

    /**
     * Sends one product-data request for the next batch and returns false only when the queue was
     * already empty, which onProductDataResponse reads as the last batch having answered.
     */
    private boolean fetchProducts() {
        if (_productsToFetch.isEmpty()) {
            return false;
        }

        // Products are requested in batches of at most 100 SKUs
        Set<String> productsToFetch = new HashSet<>();
        // For example, 250 queued ids go out as 100, then 100, then 50, one batch per response.
        if (_productsToFetch.size() > 100) {
            productsToFetch.addAll(_productsToFetch.subList(0, 100));
            // subList returns a view of the old list, so each reassignment narrows the same
            // backing list.
            _productsToFetch = _productsToFetch.subList(100, _productsToFetch.size());
        } else {
            productsToFetch.addAll(_productsToFetch);
            _productsToFetch.clear();
        }
        PurchasingService.getProductData(productsToFetch);

        return true;
    }

    /**
     * Rejects an all-empty request and a second registration while one is running; otherwise it
     * queues consumable, non-consumable and subscription ids together, keeping no kind, and starts
     * the first batch.
     */
    public boolean registerProducts(final String[] consumableProductIds, final String[] nonConsumableProductIds, final String[] subscriptionProductIds) {
        if (consumableProductIds.length == 0 && nonConsumableProductIds.length == 0 && subscriptionProductIds.length == 0) {
            Log.e(LOG_DOMAIN, "Empty product Id lists");
            return false;
        }
        if (isRegistering()) {
            Log.e(LOG_DOMAIN, "A product list registration is already in progress");
            return false;
        }

        if (consumableProductIds.length > 0) _productsToFetch.addAll(Arrays.asList(consumableProductIds));
        if (nonConsumableProductIds.length > 0) _productsToFetch.addAll(Arrays.asList(nonConsumableProductIds));
        if (subscriptionProductIds.length > 0) _productsToFetch.addAll(Arrays.asList(subscriptionProductIds));

        // The registering state is set before fetching, so calls such as performPurchase that
        // arrive in the meantime are deferred.
        setAsRegistering();
        fetchProducts();
        return true;
    }

    /**
     * Asks for purchase updates without a reset and records the request as not a restore, so its
     * receipts are reported through purchaseComplete.
     */
    public void forceUpdate() {
        RequestId requestId = PurchasingService.getPurchaseUpdates(false);
        _updateRequests.put(requestId, false);
    }

    public void registerSubscriptionGroups(SubscriptionGrouping groups) {
        Log.w(LOG_DOMAIN, "Not supported on this platform");
    }

    public void setSubscriptionProrationModes(Provider.SubscriptionProrationMode upgradeProrationMode, Provider.SubscriptionProrationMode downgradeProrationMode) {
        Log.w(LOG_DOMAIN, "Not supported on this platform");
    }

    /**
     * Invalid ids fail at once. While a registration runs, or before one has completed, the call
     * is handed to addPostRegisterCallback and true only means it was accepted;
     * onProductDataResponse calls runPostRegisterCallbacks after the last batch.
     */
    public boolean performPurchase(Activity activity, final String productId, final String accountId, boolean hashAccountId) {
        if (productId == null || productId.isEmpty()) {
            processVelsavioError(Provider.VelsavioErrorCode.InvalidProductId, productId, getDelegate());
            return false;
        }

        if (isRegistering() || !hasRegisteredOnce()) {
            addPostRegisterCallback(
                () -> performPurchase(activity, productId, accountId, hashAccountId));
            return true;
        }

        // Only ids committed to _products by a finished registration can be bought.
        if (!_products.containsKey(productId)) {
            processVelsavioError(Provider.VelsavioErrorCode.UnknownProduct, productId, getDelegate());
            return false;
        }

        // The returned request id ties the later onPurchaseResponse back to this product.
        final RequestId requestId = PurchasingService.purchase(productId);
        _purchaseRequests.put(requestId, productId);
        return true;
    }

    /**
     * Passing true asks for the full purchase history rather than only recent changes, and the
     * request is tagged as a restore so its receipts go to purchaseRestored.
     */
    public void restorePurchases() {
        RequestId requestId = PurchasingService.getPurchaseUpdates(true);
        _updateRequests.put(requestId, true);
    }

    public double getPrice(final String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return -1;
        }

        return -1;
    }

    public String getCurrencyCode(final String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        return "USD";
    }

    /**
     * Returns the store's formatted price text for a registered product, or an empty string for an
     * empty or unknown id.
     */
    public String getPriceString(final String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        final Product product = _products.get(productId);
        if (product == null) {
            Log.e(LOG_DOMAIN, "Unknown product Id");
            return "";
        }
        return product.getPrice();
    }

    /**
     * Empty until a successful user-data response has stored the marketplace.
     */
    public String getStoreAccountCountryCode() {
        return _storeAccountCountryCode != null ? _storeAccountCountryCode : "";
    }

    public boolean isProductEligibleForFreeTrial(final String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        }

        return false;
    }

    /**
     * Removes the pending entry, confirms fulfillment to the store when the receipt id is
     * non-empty, then tells the delegate the purchase is finished.
     */
    public void finishTransaction(Transaction transaction) {
        if (transaction == null) {
            Log.e(LOG_DOMAIN, "transaction must not be null");
            return;
        }

        _pendingTransactions.remove(transaction.token());
        final String receiptId = transaction.receiptData();
        if (!receiptId.isEmpty()) {
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
        }

        getDelegate().finishPurchaseComplete(transaction.productId());
    }

    /**
     * Finds a transaction that is still pending from a purchase or update response; unknown or
     * already finished tokens are only logged.
     */
    public void finishTransaction(String token) {
        if (token == null || token.isEmpty()) {
            Log.e(LOG_DOMAIN, "token must not be null or empty");
            return;
        }

        final Transaction transaction = _pendingTransactions.get(token);
        if (transaction == null) {
            Log.e(LOG_DOMAIN, String.format("Transaction for token: %s not found", token));
            return;
        }

        finishTransaction(transaction);
    }

    /**
     * Any status ends initialization, so a failed user-data request leaves the country code null
     * but still releases the post-initialization callbacks; the isInitializing check keeps a later
     * response from running them again.
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        UserDataResponse.RequestStatus status = response.getRequestStatus();

        if (status == UserDataResponse.RequestStatus.SUCCESSFUL) {
            _storeAccountCountryCode = response.getUserData().getMarketplace();
        }

        if (isInitializing()) {
            setAsInitialized();
            runPostInitializationCallbacks();
        }
    }

    /**
     * Called once per batch: it merges the products found and the unavailable ids, then asks for
     * the next batch, and only when none is left does it close the registration.
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        ProductDataResponse.RequestStatus status = response.getRequestStatus();
        if (status == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            final Map<String, Product> productData = response.getProductData();
            if (productData != null && !productData.isEmpty()) {
                _fetchedProducts.putAll(productData);
            }
        }

        final Set<String> unavailableSkus = response.getUnavailableSkus();
        if (unavailableSkus != null && !unavailableSkus.isEmpty()) {
            _failedProducts.addAll(unavailableSkus);
        }

        if (!fetchProducts()) {
            // Last response
            setAsRegistered();

            // Support is judged from the status of the last batch alone.
            _isPurchasingSupported = (status != ProductDataResponse.RequestStatus.NOT_SUPPORTED);

            // Mark all products as failed if none was successfully queried
            if (_fetchedProducts.isEmpty()) {
                // Stays empty when no id was reported unavailable, for example when the request
                // itself failed.
                String productIdList = "";

                if (!_failedProducts.isEmpty()) {
                    List<String> failedProducts = new LinkedList<>(_failedProducts);
                    _failedProducts.clear();
                    productIdList = FlatListsHelper.join(failedProducts);
                }
                // A registration in which no batch returned any product counts as a failure;
                // partial success goes to the else branch, where the unavailable ids are dropped.
                getDelegate().registerProductsFailed(productIdList, velsavioErrorDomain(), Provider.VelsavioErrorCode.UnknownProducts, descriptionFromVelsavioError(Provider.VelsavioErrorCode.UnknownProducts));
            } else {
                // New products are added to those of earlier registrations, so the completion list
                // holds every registered id and not only this round's.
                _products.putAll(_fetchedProducts);
                _fetchedProducts.clear();
                _failedProducts.clear();

                final List<String> allProductIds = new LinkedList<>(_products.keySet());
                // For example, products "a" and "b" give "a|b", in HashMap key order.
                final String productIdList = FlatListsHelper.join(allProductIds);
                getDelegate().registerProductsComplete(productIdList);
            }
            // Deferred callbacks are released after both failure and success.
            runPostRegisterCallbacks();
        }
    }

    /**
     * Builds a Transaction from a receipt and stores it as pending. The token joins the receipt
     * id's hashCode with the purchase time in milliseconds, so hash 12345 and time 1000 give
     * "123451000". Dates are stored in seconds, the cancel time is -1 unless a subscription
     * receipt has one, and the product id falls back to the receipt's SKU when none is known, as
     * in update responses.
     */
    private Transaction transactionForReceipt(final Receipt receipt, final String productId, final String userId, final boolean restored) {
        final String receiptId = receipt.getReceiptId();
        final Date purchaseDate = receipt.getPurchaseDate();
        final Date cancelDate = (receipt.getProductType() == ProductType.SUBSCRIPTION) ? receipt.getCancelDate() : null;

        final String token = Integer.toString(receiptId.hashCode()) + Long.toString(purchaseDate.getTime());
        final String finalProductId = (productId != null && !productId.isEmpty()) ? productId : receipt.getSku();

        final Transaction transaction = new Transaction(
                token,
                finalProductId,
                receiptId,
                userId,
                null,
                purchaseDate.getTime() / 1000,
                cancelDate != null ? cancelDate.getTime() / 1000 : -1,
                restored,
                false,
                false);

        _pendingTransactions.put(token, transaction);
        return transaction;
    }

    /**
     * Used for ALREADY_PURCHASED, where no receipt is recorded: only the product id is set, the
     * times are -1 and nothing is stored as pending.
     */
    private Transaction emptyTransactionForProductId(final String productId) {
        return new Transaction(
            null,
            productId,
            null,
            null,
            null,
            -1,
            -1,
            false,
            false,
            false);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        RequestId requestId = response.getRequestId();
        // remove both reads and clears the entry; productId is null if this request id was never
        // recorded.
        String productId = _purchaseRequests.remove(requestId);

        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL ||
                status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            final Receipt receipt = response.getReceipt();
            // ALREADY_PURCHASED still counts as success for the delegate, but its empty
            // transaction is not pending and cannot be finished by token.
            final Transaction transaction = (status != PurchaseResponse.RequestStatus.ALREADY_PURCHASED) ?
                    transactionForReceipt(receipt, productId, response.getUserData().getUserId(), false)
                    : emptyTransactionForProductId(productId);
            getDelegate().purchaseComplete(transaction);
        } else {
            String description;
            switch (status) {
                case INVALID_SKU:
                    description = "Invalid SKU";
                    break;
                case NOT_SUPPORTED:
                    description = "Unsupported";
                    break;
                default:
                    description = "Unknown";
                    break;
            }
            // The error code is the ordinal of the SDK status, and the product id passes through
            // filterProductId first.
            getDelegate().purchaseFailed(filterProductId(productId), ERROR_DOMAIN, status.ordinal(), description);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        RequestId requestId = response.getRequestId();
        Boolean isRestore = _updateRequests.remove(requestId);
        // A request id that was never recorded is treated as a plain update.
        if (isRestore == null) isRestore = false;

        if (status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            final List<Receipt> receipts = response.getReceipts();
            final String userId = response.getUserData().getUserId();
            // Every receipt becomes a pending transaction and is reported as restored or purchased
            // according to the request's flag.
            for (Receipt receipt : receipts) {
                final Transaction transaction = transactionForReceipt(receipt, null, userId, isRestore);
                if (isRestore) {
                    getDelegate().purchaseRestored(transaction);
                } else {
                    getDelegate().purchaseComplete(transaction);
                }
            }

            if (response.hasMore()) {
                // There are more items to process, request another batch
                final RequestId newRequestId = PurchasingService.getPurchaseUpdates(false);
                // The restore flag is carried over to the follow-up request, so later pages are
                // reported the same way.
                _updateRequests.put(newRequestId, isRestore);
            } else {
                // All items have been processed
                getDelegate().restorePurchasesComplete();
            }
        } else if (isRestore) {
            // Statuses other than the two named leave the description empty.
            String description = "";
            switch (status) {
                case NOT_SUPPORTED:
                    description = "Unsupported";
                    break;
                case FAILED:
                    description = "Unknown";
                    break;
                default:
                    break;
            }
            getDelegate().restorePurchasesFailed(description);
        }
    }
}
