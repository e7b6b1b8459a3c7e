/*
 * Wraps a Google Play BillingClient so that each billing request either runs at once or waits
 * until the connection is ready, and repeats calls that fail with a retryable response code for as
 * long as an AttemptsContext allows. The constructor starts the connection, and its state listener
 * sets the shared queueing flag; after a successful setup it runs the waiting tasks, and any task
 * still waiting after a fixed timeout runs anyway through ProviderUtils.performTask. Public async
 * methods build the request params and hand a closure to processTask. The private overloads call
 * the client and reschedule themselves after the context's retry delay until the result is final,
 * then call the listener. Combined queries send separate in-app and subscription requests and
 * merge their results through ResponseAggregator, while the flags and the pending-task map are
 * guarded by one lock object.
 */
package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.velsavio.inapppurchases.providers.AttemptsContext;
import com.velsavio.inapppurchases.providers.ProviderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/*
    Class used to abstract the Google Play Billing functionality.
    It implements a number of business logic checks, acting as a proxy for the
    BillingClient instance.

    Basic workflow/behaviour:

    1. Loads BillingClient and initiates the connection with Google Play;
    2. Sets a property saying if tasks can be processed immediately or they
    must be postponed until we are sure the BillingClient is connected and
    ready;
    3. Sets a BillingClientStateListener to keep an eye on the life-cycle of
    the above connection. If the connection is lost, the BillingClient
    automatically attempts to reconnect, if the above implemented
    property is false, tasks are immediately processed, otherwise they must
    be queued until successful connection is re-established. The tasks will
    then be re-run;
    4. Some tasks might be queued expecting BillingClient reconnection is going
    to happen within some time frame. If that connection is not re-established
    in the expected time, those tasks are executed anyway;
    5. Failed tasks with a retryable error are retried as long as their
    AttemptsContext allows it;
 */
public class BillingService {
  /**
   * Delay in milliseconds after which a queued task runs even if onBillingSetupFinished has not
   * drained it; queueTask passes it to ProviderUtils.performTask.
   */
  private final static long PENDING_TASK_TIMEOUT = 5000; //ms
  private final BillingClient _billingClient;

  /**
   * Recomputed on every setup result and false only after a setup that reported
   * BILLING_UNAVAILABLE, in which case isPurchasingSupported answers false without asking the
   * client. It starts true, so checks made before the first setup callback still reach the client.
   */
  private boolean _billingAvailable = true;

  /**
   * Tasks waiting for a ready connection, keyed by their TaskEntry id. Both the setup callback and
   * the timeout lambda remove entries under _lock, and only the one that actually removes an entry
   * runs it, so a queued task runs at most once.
   */
  private final Map<Long, TaskEntry> _pendingTasks = new HashMap<>();
  /**
   * Starts true because the connection is not yet set up when the constructor returns. An OK setup
   * clears it, while a failed setup or a disconnect sets it again.
   */
  private boolean _shouldQueueTasks = true;
  /**
   * Guards _billingAvailable, _shouldQueueTasks and _pendingTasks. Tasks are run after this lock
   * is released, so it is not held while billing calls are made.
   */
  private final Object _lock = new Object();

  /**
   * Builds the client with pending purchases enabled for one-time products and automatic service
   * reconnection, and registers the caller's listener for purchase updates before connecting.
   */
  public BillingService(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
    _billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()

        )
        .enableAutoServiceReconnection()
        .setListener(purchasesUpdatedListener)
        .build();

    // startConnection returns before setup completes and the result arrives later on this
    // listener, so until then _shouldQueueTasks stays true and requests made in the meantime are
    // queued.
    _billingClient.startConnection(
        new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            final int responseCode = billingResult.getResponseCode();

            List<TaskEntry> pendingTasks = null;

            synchronized (_lock) {
              //If billing is not available, no need to try to process any task
              _billingAvailable = responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
              //Should queue tasks again depending if there was a successful
              //connection with Google Play servers or not
              _shouldQueueTasks = isError(responseCode);

              // Only an OK setup drains the queue. The map is copied and cleared under the lock,
              // so the timeout lambdas scheduled by queueTask later find nothing under those ids
              // and do not run the same tasks a second time.
              if (!_shouldQueueTasks && !_pendingTasks.isEmpty()) {
                pendingTasks = new ArrayList<>(_pendingTasks.values());

                _pendingTasks.clear();
              }
            }

            // The drained tasks run on the callback's thread after the lock is released, in
            // HashMap iteration order rather than the order they were submitted.
            if (pendingTasks != null) {
              for (final TaskEntry task : pendingTasks) {
                task.getTask().run();
              }
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            synchronized (_lock) {
              //BillingClient is atempting to reconnect. If it stays
              //disconnected we have to queue all tasks we try to do
              _shouldQueueTasks = true;
            }
          }
        }
    );
  }

  /**
   * Counter shared by every instance; ids start at 1 and rise by one per TaskEntry, so two keys in
   * _pendingTasks never collide.
   */
  private final static AtomicLong _next_task_id = new AtomicLong(1);
  /**
   * Pairs a queued Runnable with its id so the setup callback or the timeout can remove that exact
   * entry from _pendingTasks.
   */
  private static class TaskEntry {
    private final long _id;
    private final Runnable _task;

    public TaskEntry(final Runnable task) {
      _id = _next_task_id.getAndIncrement();
      _task = task;
    }

    public long getId() {
      return _id;
    }
    public Runnable getTask() { return _task;  }
  }

  /**
   * A task is queued only when both conditions hold. For example, right after a disconnect
   * _shouldQueueTasks is true, but if isReady already returns true the task still runs at once;
   * otherwise it runs on the caller's thread after the lock is released.
   */
  private void processTask(final Runnable task) {
    synchronized (_lock) {
      if (_shouldQueueTasks && !_billingClient.isReady()) {
        //At the moment we should queue tasks and the BillingClient
        //is not in a ready state - queue the task
        queueTask(task);
        return;
      }
    }

    //Run task immediately
    task.run();
  }

  /**
   * Writes _pendingTasks without taking _lock itself, so callers must already hold the lock, as
   * processTask does.
   */
  private void queueTask(final Runnable task) {
    final TaskEntry taskEntry = new TaskEntry(task);
    final long taskId = taskEntry.getId();

    _pendingTasks.put(taskId, taskEntry);
    //If the task was not run by onBillingSetupFinished in the meantime,
    //it will be run anyway after a TIMEOUT!
    ProviderUtils.performTask(
        () -> {
          TaskEntry foundTaskEntry = null;

          synchronized (_lock) {
            // Returns null if onBillingSetupFinished already drained this entry, in which case the
            // task has run there and is skipped here.
            foundTaskEntry = _pendingTasks.remove(taskId);
          }

          if (foundTaskEntry != null) {
            //Run task in the current thread
            foundTaskEntry.getTask().run();
          }
        },
        PENDING_TASK_TIMEOUT
    );
  }

  /**
   * Builds a result carrying only a response code, used when the merged product-details responses
   * leave no result to report.
   */
  private BillingResult getBillingResult(final int responseCode) {
    return BillingResult.newBuilder().setResponseCode(responseCode).build();
  }

  /**
   * Any code other than OK counts as an error. That includes a failed connection setup, which
   * keeps requests queued.
   */
  private static boolean isError(final int responseCode) {
    return (responseCode != BillingClient.BillingResponseCode.OK);
  }

  /**
   * Only the listed codes return true and every other code returns false. Each caller checks
   * isError first, so OK never leads to a retry.
   */
  private static boolean isErrorRetryable(final int responseCode) {
    boolean isRetryable = false;

    switch (responseCode) {
      case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
      case BillingClient.BillingResponseCode.OK:
      case BillingClient.BillingResponseCode.NETWORK_ERROR:
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
      case BillingClient.BillingResponseCode.ERROR: {
        isRetryable = true;
      }
      break;
    }

    return isRetryable;
  }

  //Public interface functions
  public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams billingFlowParams, final AttemptsContext context) {
    // This call bypasses processTask and goes straight to the client even while the connection is
    // not ready. Retries follow each other with no delay, calling newAttempt before each one,
    // until the code is OK, the code is not retryable, or canRetry is false; the last result is
    // returned.
    BillingResult billingResult = _billingClient.launchBillingFlow(
        activity,
        billingFlowParams
    );
    int responseCode = billingResult.getResponseCode();

    //Retry the launch immediately while the error is retryable
    while(
        isError(responseCode) &&
        isErrorRetryable(responseCode) &&
        context.canRetry()
    ) {
      context.newAttempt();

      //New attempt!
      billingResult = _billingClient.launchBillingFlow(
          activity,
          billingFlowParams
      );
      responseCode = billingResult.getResponseCode();
    }

    return billingResult;
  }

  /**
   * Uses the retry limits of AttemptsContext.buildDefault.
   */
  public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams billingFlowParams) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    return launchBillingFlow(
        activity,
        billingFlowParams,
        attemptsContext
    );
  }

   /**
    * After a setup that reported BILLING_UNAVAILABLE this returns false without querying.
    * Otherwise the PRODUCT_DETAILS check is retried without delay on retryable codes, and only a
    * final FEATURE_NOT_SUPPORTED gives false. For example, SERVICE_DISCONNECTED repeated until
    * attempts run out still returns true.
    */
   public boolean isPurchasingSupported(final AttemptsContext context) {
    synchronized (_lock) {
      if (!_billingAvailable) {
        return false;
      }
    }

    BillingResult billingResult = _billingClient.isFeatureSupported(
        BillingClient.FeatureType.PRODUCT_DETAILS
    );
    int responseCode = billingResult.getResponseCode();

    while(
        isError(responseCode) &&
        isErrorRetryable(responseCode) &&
        context.canRetry()
    ) {
      context.newAttempt();

      //New attempt!
      billingResult = _billingClient.isFeatureSupported(
          BillingClient.FeatureType.PRODUCT_DETAILS
      );
      responseCode = billingResult.getResponseCode();
    }

    return responseCode != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
  }

  public boolean isPurchasingSupported() {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    return isPurchasingSupported(attemptsContext);
  }

  /**
   * Each call sends one consume request. On a retryable error with attempts left, it schedules
   * itself after getRetryDelay with the context returned by newAttempt and returns without calling
   * the listener, so the listener sees only the final result. Retries go straight to the client
   * and do not pass through processTask.
   */
  private void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener, final AttemptsContext context) {
    _billingClient.consumeAsync(
        params,
        (final BillingResult billingResult, final String purchaseToken) -> {
          final int responseCode = billingResult.getResponseCode();

          if (
            isError(responseCode) &&
            isErrorRetryable(responseCode) &&
            context.canRetry()
                ) {
            final long retryPeriod = context.getRetryDelay();

            ProviderUtils.performTask(
                () -> {
                  //New attempt!
                  final AttemptsContext newContext = context.newAttempt();

                  consumeAsync(params, listener, newContext);
                },
                retryPeriod
            );

            return;
          }

          //Could not recover in any way, run callback
          listener.onConsumeResponse(billingResult, purchaseToken);
        }
    );
  }

  /**
   * The params are built once and reused by every retry. The closure goes through processTask, so
   * the request may start immediately, after a successful setup, or after the queue timeout.
   */
  public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener, final AttemptsContext context) {
    final ConsumeParams params = ConsumeParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build();

    processTask(
        () -> {
          consumeAsync(params, listener, context);
        }
    );
  }

  /**
   * Uses the retry limits of AttemptsContext.buildDefault.
   */
  public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    consumeAsync(
        purchaseToken,
        listener,
        attemptsContext
    );
  }

  /**
   * Follows the same retry pattern as the private consumeAsync: retryable failures are rescheduled
   * with a fresh attempt context, and the listener receives only the final result.
   */
  private void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener, final AttemptsContext context) {
    _billingClient.acknowledgePurchase(
        params,
        (final BillingResult billingResult) -> {
          final int responseCode = billingResult.getResponseCode();

          if (
            isError(responseCode) &&
            isErrorRetryable(responseCode) &&
            context.canRetry()
          ) {
            final long retryPeriod = context.getRetryDelay();

            ProviderUtils.performTask(
                () -> {
                  //New attempt!
                  final AttemptsContext newContext = context.newAttempt();

                  acknowledgePurchase(params, listener, newContext);
                },
                retryPeriod
            );

            return;
          }

          //Could not recover in any way, run callback
          listener.onAcknowledgePurchaseResponse(billingResult);
        }
    );
  }

  /**
   * The acknowledge request is deferred through processTask, so it waits for a ready connection or
   * for the queue timeout.
   */
  public void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener listener, final AttemptsContext context) {
    final AcknowledgePurchaseParams params
        = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();

    processTask(
        () -> {
          acknowledgePurchase(
              params,
              listener,
              context
          );
        }
    );
  }

  public void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    acknowledgePurchase(
        purchaseToken,
        listener,
        attemptsContext
    );
  }

  /**
   * Follows the same retry pattern as the private consumeAsync, retrying a query for one product
   * type and passing the final purchases list to the listener.
   */
  private void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener, final AttemptsContext context) {
    _billingClient.queryPurchasesAsync(
        params,
        (final BillingResult billingResult, final List<Purchase> purchases) -> {
          final int responseCode = billingResult.getResponseCode();

          if (
            isError(responseCode) &&
            isErrorRetryable(responseCode) &&
            context.canRetry()
          ) {
            final long retryPeriod = context.getRetryDelay();

            ProviderUtils.performTask(
                () -> {
                  //New attempt!
                  final AttemptsContext newContext = context.newAttempt();

                  queryPurchasesAsync(params, listener, newContext);
                },
                retryPeriod
            );

            return;
          }

          //Could not recover in any way, run callback
          listener.onQueryPurchasesResponse(billingResult, purchases);
        }
    );
  }

  /**
   * Builds params for a single product type and defers the query through processTask.
   */
  public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener, final AttemptsContext context) {
    final QueryPurchasesParams params
        = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build();

    processTask(
        () -> {
          queryPurchasesAsync(
              params,
              listener,
              context
          );
        }
    );
  }

  public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    queryPurchasesAsync(
        productType,
        listener,
        attemptsContext
    );
  }

  //We aggregate data into a single class for convenience
  private static class ResponseData<T> {
    /**
     * Pairs one billing result with the list that came with it, which may be null.
     */
    private final BillingResult billingResult;
    private final List<T> list;

    public ResponseData(final BillingResult billingResult, final List<T> list) {
      this.billingResult = billingResult;
      this.list = list;
    }

    public BillingResult getBillingResult() {
      return billingResult;
    }

    public List<T> getList() {
      return list;
    }
  }

  /**
   * Collects a fixed number of responses and merges them into one result. It has no locking of its
   * own, so callers wrap every use in a shared lock.
   */
  private static class ResponseAggregator<T> {
    private final List<ResponseData<T>> responses = new ArrayList<>();
    private final int expectedResponses;

    public ResponseAggregator(final int expectedResponses) {
      // A count of zero would make isResponseComplete true before anything arrives, so it is
      // rejected.
      if (expectedResponses <= 0) {
        throw new IllegalArgumentException("Expected responses must be greater than zero");
      }

      this.expectedResponses = expectedResponses;
    }

    public void addResponse(final BillingResult billingResult, final List<T> list) {
      //Protection against multiple responses
      if (responses.size() < expectedResponses) {
        responses.add(new ResponseData<T>(billingResult, list));
      }
    }

    public boolean isResponseComplete() {
      return (responses.size() == expectedResponses);
    }

    //Get the signal for the whole picture
    //either success or failure
    public ResponseData<T> getAggregatedResponse() {
      // The first error in arrival order decides the result; with no errors the first response's
      // result is used. For example, [OK, NETWORK_ERROR] yields the NETWORK_ERROR result, and [OK,
      // OK] yields the first OK result. The method returns null only when no response has been
      // stored.
      BillingResult unifiedResponse = null;

      for (final ResponseData<T> responseData: responses) {
        final BillingResult billingResult = responseData.getBillingResult();

        if (isError(billingResult.getResponseCode())) {
          unifiedResponse = billingResult;

          break;
        }

        if (unifiedResponse == null) {
          unifiedResponse = billingResult;
        }
      }

      if (unifiedResponse == null) {
        return null;
      }

      List<T> aggregatedList = null;

      // On error the list stays null, so items from responses that did succeed are discarded.
      if (!isError(unifiedResponse.getResponseCode())) {
        aggregatedList = new ArrayList<>();

        //In case of success at all levels we get a unified list
        //of all items on all responses
        for (final ResponseData<T> responseData: responses) {
          final List<T> list = responseData.getList();

          // Lists are joined in arrival order, and null or empty lists are skipped.
          if (list != null && !list.isEmpty()) {
            aggregatedList.addAll(list);
          }
        }
      }

      return new ResponseData<T>(unifiedResponse, aggregatedList);
    }
  }

  /**
   * Queries in-app and subscription purchases with one shared listener. The two callbacks may
   * arrive in either order, so the local lock guards the aggregator. The caller's listener runs
   * once both have arrived and after the lock is released, receiving the merged list or the first
   * error with a null list.
   */
  public void queryPurchasesAsync(final PurchasesResponseListener listener, final AttemptsContext context) {
    final ResponseAggregator<Purchase> responseAggregator
        = new ResponseAggregator<>(2);
    final Object lock = new Object();

    final PurchasesResponseListener internalListener
        = (final BillingResult billingResult, final List<Purchase> purchases) -> {
          ResponseData<Purchase> response = null;

          synchronized (lock) {
            responseAggregator.addResponse(billingResult, purchases);

            if (responseAggregator.isResponseComplete()) {
              response = responseAggregator.getAggregatedResponse();
            }
          }

          if (response != null) {
            listener.onQueryPurchasesResponse(
                response.getBillingResult(),
                response.getList()
            );
          }
        };

    // The in-app query gets a clone of the context and the subscription query gets the original,
    // so the two retry chains do not share one AttemptsContext object.
    queryPurchasesAsync(
      BillingClient.ProductType.INAPP,
      internalListener,
      context.clone()
    );
    queryPurchasesAsync(
      BillingClient.ProductType.SUBS,
      internalListener,
      context
    );
  }

  /**
   * Uses the retry limits of AttemptsContext.buildDefault.
   */
  public void queryPurchasesAsync(final PurchasesResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    queryPurchasesAsync(
        listener,
        attemptsContext
    );
  }

  /**
   * Follows the same retry pattern as the private consumeAsync, passing the final
   * QueryProductDetailsResult to the listener unchanged.
   */
  private void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener, final AttemptsContext context) {
    _billingClient.queryProductDetailsAsync(
        params,
        (final BillingResult billingResult, final QueryProductDetailsResult result) -> {
          final int responseCode = billingResult.getResponseCode();

          if (
              isError(responseCode) &&
              isErrorRetryable(responseCode) &&
              context.canRetry()
          ) {
            final long retryPeriod = context.getRetryDelay();

            ProviderUtils.performTask(
                () -> {
                  //New attempt!
                  final AttemptsContext newContext = context.newAttempt();

                  queryProductDetailsAsync(params, listener, newContext);
                },
                retryPeriod
            );

            return;
          }

          //Could not recover in any way, run callback
          listener.onProductDetailsResponse(billingResult, result);
        }
    );
  }

  /**
   * An empty list throws before any request is made. Every id gets the same productType, and the
   * whole list is sent as one request through processTask.
   */
  public void queryProductDetailsAsync(final List<String> productIds, final String productType, final ProductDetailsResponseListener listener, final AttemptsContext context) {
    if (productIds.isEmpty()) {
      //Nothing to do since we want at least an ID
      throw new IllegalArgumentException("Product Id List cannot be empty");
    }

    final List<QueryProductDetailsParams.Product> productList = new ArrayList<>(
        productIds.size()
    );

    for (final String productId: productIds) {
      QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
          .setProductId(productId)
          .setProductType(productType)
          .build();

      productList.add(product);
    }

    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
        .setProductList(productList)
        .build();

    processTask(
        () -> {
          queryProductDetailsAsync(
              params,
              listener,
              context
          );
        }
    );
  }

  public void queryProductDetailsAsync(final List<String> productIds, final String productType, final ProductDetailsResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    queryProductDetailsAsync(
        productIds,
        productType,
        listener,
        attemptsContext
    );
  }

  /**
   * The number of non-empty lists, 1 or 2, sets how many responses to wait for, and an empty list
   * sends no request. For example, in-app ["a"] with subscriptions [] gives expectedResponses 1,
   * so only the INAPP query is sent and the listener runs after that single response.
   */
  public void queryProductDetailsAsync(final List<String> inAppProductIds,
                                       final List<String> subsProductIds,
                                       final ProductDetailsResponseListener listener,
                                       final AttemptsContext context) {
    int expectedResponses = 0;

    if (!inAppProductIds.isEmpty()) {
      ++expectedResponses;
    }

    if (!subsProductIds.isEmpty()) {
      ++expectedResponses;
    }

    if (expectedResponses == 0) {
      //If we ended up here then there probably is something wrong
      //in some areas of the application because both lists of
      //products are empty
      throw new IllegalArgumentException("In-App Purchase and Subscription Product Id Lists cannot both be empty");
    }

    // Both aggregators receive the same BillingResult from each callback and fill in step, so they
    // become complete together.
    final ResponseAggregator<ProductDetails> detailsResponseAggregator
        = new ResponseAggregator<>(expectedResponses);
    final ResponseAggregator<UnfetchedProduct> unfetchedResponseAggregator
        = new ResponseAggregator<>(expectedResponses);
    final Object lock = new Object();

    final ProductDetailsResponseListener internalListener
        = (final BillingResult billingResult, final QueryProductDetailsResult result) -> {
            ResponseData<ProductDetails> detailsResponse = null;
            ResponseData<UnfetchedProduct> unfetchedResponse = null;

            synchronized (lock) {
              detailsResponseAggregator.addResponse(
                  billingResult,
                  result.getProductDetailsList()
              );
              unfetchedResponseAggregator.addResponse(
                  billingResult,
                  result.getUnfetchedProductList()
              );

              // Returning here leaves the lambda early, so the caller's listener runs only for the
              // response that completes both aggregators.
              if (
                  !detailsResponseAggregator.isResponseComplete() ||
                  !unfetchedResponseAggregator.isResponseComplete()
              ) {
                //We need all results before we proceed
                return;
              }

              detailsResponse = detailsResponseAggregator.getAggregatedResponse();
              unfetchedResponse = unfetchedResponseAggregator.getAggregatedResponse();
            }

            List<ProductDetails> aggregatedProductDetails = null;
            List<UnfetchedProduct> aggregatedUnfetchedProduct = null;
            BillingResult finalBillingResult = null;

            // The details aggregate supplies the reported result, and the unfetched aggregate's
            // result is used only if the details aggregate is null.
            if (detailsResponse != null) {
              final BillingResult detailsBillingResult = detailsResponse.getBillingResult();

              aggregatedProductDetails = detailsResponse.getList();
              finalBillingResult = detailsBillingResult;
            }

            if (unfetchedResponse != null) {
              final BillingResult unfetchedBillingResult = unfetchedResponse.getBillingResult();

              if (finalBillingResult == null) {
                finalBillingResult = unfetchedBillingResult;
              }

              aggregatedUnfetchedProduct = unfetchedResponse.getList();
            }

            // Falls back to a built ERROR result when neither aggregate produced one.
            if (finalBillingResult == null) {
              //Something strange happened here - maybe interaction
              //With Google Play servers happened in an unexpected way?
              finalBillingResult = getBillingResult(
                  BillingClient.BillingResponseCode.ERROR
              );
            }

            // On error the aggregated lists are null, so they are replaced with empty lists before
            // QueryProductDetailsResult.create is called.
            if (aggregatedProductDetails == null) {
              aggregatedProductDetails = new ArrayList<>();
            }

            if (aggregatedUnfetchedProduct == null) {
              aggregatedUnfetchedProduct = new ArrayList<>();
            }

            listener.onProductDetailsResponse(
                finalBillingResult,
                QueryProductDetailsResult.create(aggregatedProductDetails, aggregatedUnfetchedProduct)
            );
        };

    // The in-app request gets a clone of the context and the subscription request the original, so
    // the two retry chains do not share one AttemptsContext object.
    if (!inAppProductIds.isEmpty()) {
      queryProductDetailsAsync(
          inAppProductIds,
          BillingClient.ProductType.INAPP,
          internalListener,
          context.clone()
      );
    }

    if (!subsProductIds.isEmpty()) {
      queryProductDetailsAsync(
          subsProductIds,
          BillingClient.ProductType.SUBS,
          internalListener,
          context
      );
    }
  }

  public void queryProductDetailsAsync(final List<String> inAppProductIds, final List<String> subsProductIds, final ProductDetailsResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    queryProductDetailsAsync(
        inAppProductIds,
        subsProductIds,
        listener,
        attemptsContext
    );
  }

  /**
   * Builds default config params on every attempt and follows the same retry pattern as the
   * private consumeAsync.
   */
  private void getBillingConfigAsyncInternal(final BillingConfigResponseListener listener, final AttemptsContext context) {
    final GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();

    _billingClient.getBillingConfigAsync(
        params,
        (final BillingResult billingResult, final BillingConfig billingConfig) -> {
            final int responseCode = billingResult.getResponseCode();

            if (
                isError(responseCode) &&
                isErrorRetryable(responseCode) &&
                context.canRetry()
            ) {
              final long retryPeriod = context.getRetryDelay();

              ProviderUtils.performTask(
                  () -> {
                    //New attempt!
                    final AttemptsContext newContext = context.newAttempt();

                    getBillingConfigAsyncInternal(listener, newContext);
                  },
                  retryPeriod
              );

              return;
            }

            //Could not recover in any way, run callback
            listener.onBillingConfigResponse(billingResult, billingConfig);
        }
    );
  }

  /**
   * The config request is deferred through processTask, so it waits for a ready connection or for
   * the queue timeout.
   */
  public void getBillingConfigAsync(final BillingConfigResponseListener listener, final AttemptsContext context) {
    processTask(
        () -> {
          getBillingConfigAsyncInternal(listener, context);
        }
    );
  }

  /**
   * Uses the retry limits of AttemptsContext.buildDefault.
   */
  public void getBillingConfigAsync(final BillingConfigResponseListener listener) {
    final AttemptsContext attemptsContext = AttemptsContext.buildDefault();

    getBillingConfigAsync(listener, attemptsContext);
  }
}
