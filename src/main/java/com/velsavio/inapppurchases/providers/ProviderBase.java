package com.velsavio.inapppurchases.providers;

import android.util.Log;

import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Base in-app purchases provider that defers async requests.
 *
 * Async requests made while the provider is initializing are queued and
 * dispatched when runPostInitializationCallbacks is called.
 *
 * Async requests for product based information (price for example) are queued
 * while products are being registered, or before the first registration completed,
 * and dispatched when runPostRegisterCallbacks is called.
 *
 * Every queued callback is forced to run once after a timeout, so each request
 * receives a response even if the corresponding phase never finishes.
 */
public abstract class ProviderBase implements Provider {
    /**
     * Logs every Velsavio error description under this tag before the failure is reported.
     */
    private static final String LOG_DOMAIN = "Provider";
    private static final long SCOPE_TASK_DELAY = 2L; // Delay used to run a callback outside of the current call
    private static final long CALLBACK_TIMEOUT = 5000L; // Delay after which a queued callback is forced to run
    private static final String ERROR_DOMAIN = "Velsavio";
    private static final String UNKNOWN_PRODUCT_ID = "Unknown";

    private boolean _initializing = false;
    private boolean _registering = false;
    private boolean _firstRegisterComplete = false;
    private final List<CallbackWrapper> _postInitializationCallbacks = new ArrayList<CallbackWrapper>();
    private final List<CallbackWrapper> _postRegisterCallbacks = new ArrayList<CallbackWrapper>();
    private final ProviderDelegate _delegate;
    private final Object _lock = new Object();

    /**
     * The delegate is required, so queued callbacks call it without a null check.
     */
    public ProviderBase(ProviderDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate must not be null");
        }

        _delegate = delegate;
    }

    protected ProviderDelegate getDelegate() {
        return _delegate;
    }

    protected static String velsavioErrorDomain() {
        return ERROR_DOMAIN;
    }

    /**
     * Codes 1 to 4 have their own text; any other code, including 0 and negatives, maps to
     * "Unknown error".
     */
    protected static String descriptionFromVelsavioError(int errorCode) {
        switch (errorCode) {
            case VelsavioErrorCode.InvalidProductId:
                return "Invalid Product Id";
            case VelsavioErrorCode.UnknownProduct:
                return "Unknown product";
            case VelsavioErrorCode.NotAllowed:
                return "User is not authorized to make payments";
            case VelsavioErrorCode.UnknownProducts:
                return "Unknown products";
            default:
                return "Unknown error";
        }
    }

    /**
     * The failure is posted with a short delay rather than reported inline, so the delegate hears
     * about it after the current call has returned.
     */
    protected static void processVelsavioError(int errorCode, String productId, final ProviderDelegate delegate) {
        final String errorDescription = descriptionFromVelsavioError(errorCode);
        Log.e(LOG_DOMAIN, errorDescription);

        ProviderUtils.performTask(new Runnable() {
            @Override
            public void run() {
                delegate.purchaseFailed(filterProductId(productId), velsavioErrorDomain(), errorCode, errorDescription);
            }
        }, SCOPE_TASK_DELAY);
    }

    /**
     * Null or empty ids become "Unknown", so the delegate never receives a blank product id.
     */
    protected static String filterProductId(String productId) {
        return productId == null || productId.isEmpty() ? UNKNOWN_PRODUCT_ID : productId;
    }

    /**
     * Scheduling a timeout callback for a certain callback.
     *
     * Here it receives a callback wrapper that will run the callback
     * and it will remove it from the provider callback list.
     *
     * @param callback Callback with timeout implementation
     * @param callbackList List the callback was queued in
     */
    private void scheduleTimeoutForCallback(final CallbackWrapper callback, final List<CallbackWrapper> callbackList) {
        // Fires once per queued callback, whether or not its phase finished. If the list was
        // already flushed, the wrapper skips the second run and the removal finds nothing.
        ProviderUtils.performTask(new Runnable() {
            @Override
            public void run() {
                callback.run();

                // Removing the callback from the list
                synchronized (_lock) {
                    callbackList.remove(callback);
                }
            }
        }, CALLBACK_TIMEOUT);
    }

    /**
     * A null callback is dropped silently, and no timeout is scheduled for it.
     */
    private void addCallbackToList(Runnable callback, List<CallbackWrapper> callbackList) {
        if (callback == null) {
            return;
        }

        CallbackWrapper wrapper = new CallbackWrapper(callback);

        synchronized (_lock) {
            callbackList.add(wrapper);
        }

        scheduleTimeoutForCallback(wrapper, callbackList);
    }

    private void runCallbacksFromList(List<CallbackWrapper> callbackList) {
        List<CallbackWrapper> callbackListCopy;

        // The list is copied and cleared under the lock, and the callbacks run outside it. Other
        // threads can then keep queuing while delegate code runs. A callback queued during the run
        // lands in the emptied list and waits for the next flush or its timeout.
        synchronized (_lock) {
            if (callbackList.isEmpty()) {
                return;
            }

            callbackListCopy = new ArrayList<CallbackWrapper>(callbackList);
            callbackList.clear();
        }

        for (CallbackWrapper wrapper : callbackListCopy) {
            wrapper.run();
        }
    }

    protected void addPostInitializationCallback(Runnable callback) {
        addCallbackToList(callback, _postInitializationCallbacks);
    }

    protected void runPostInitializationCallbacks() {
        runCallbacksFromList(_postInitializationCallbacks);
    }

    protected void addPostRegisterCallback(Runnable callback) {
        addCallbackToList(callback, _postRegisterCallbacks);
    }

    protected void runPostRegisterCallbacks() {
        runCallbacksFromList(_postRegisterCallbacks);
    }

    /**
     * Only sets the flag. Callbacks are queued from this point until setAsInitialized is called.
     */
    protected void setAsInitializing() {
        synchronized (_lock) {
            if (_initializing) {
                return;
            }

            _initializing = true;
        }
    }

    protected boolean isInitializing() {
        synchronized (_lock) {
            return _initializing;
        }
    }

    /**
     * Does not flush the queue. runPostInitializationCallbacks must still be called, or each
     * waiting request is answered only by its timeout.
     */
    protected void setAsInitialized() {
        synchronized (_lock) {
            if (!_initializing) {
                return;
            }

            _initializing = false;
        }
    }

    protected void setAsRegistering() {
        synchronized (_lock) {
            if (_registering) {
                return;
            }

            _registering = true;
        }
    }

    protected boolean isRegistering() {
        synchronized (_lock) {
            return _registering;
        }
    }

    public boolean hasRegisteredOnce() {
        synchronized (_lock) {
            return _firstRegisterComplete;
        }
    }

    /**
     * Has no effect unless setAsRegistering was called first, so the first-register flag is only
     * set by a real registration. Queued callbacks still need runPostRegisterCallbacks.
     */
    protected void setAsRegistered() {
        synchronized (_lock) {
            if (!_registering) {
                return;
            }

            _registering = false;

            if (!_firstRegisterComplete) {
                _firstRegisterComplete = true;
            }
        }
    }

    /**
     * Caches execution of async methods during the initialization phase
     *
     * While initializing, the callback is queued until
     * runPostInitializationCallbacks is called; otherwise it is scheduled
     * to run right away.
     *
     * @param callback Callback to run
     */
    private void runAsyncCallbackPostInitialization(Runnable callback) {
        if (isInitializing()) {
            addPostInitializationCallback(callback);
        }
        else {
            ProviderUtils.performTask(callback, SCOPE_TASK_DELAY);
        }
    }

    /**
     * Caches execution of async methods requiring a previous register
     *
     * While registering, or before the first register completed, the
     * callback is queued until runPostRegisterCallbacks is called;
     * otherwise it is scheduled to run right away.
     *
     * @param callback Callback to run
     */
    private void runAsyncCallbackPostRegister(Runnable callback) {
        // Product data is served only when no registration is running and one has completed.
        // Before the first registerProducts, requests wait for a register or the timeout.
        if (!isRegistering() && hasRegisteredOnce()) {
            ProviderUtils.performTask(callback, SCOPE_TASK_DELAY);
        }
        else {
            addPostRegisterCallback(callback);
        }
    }

    @Override
    public void isPurchasingSupportedAsync(final long requestId) {
        runAsyncCallbackPostInitialization(new Runnable() {
            @Override
            public void run() {
                ProviderBase.this._delegate.isPurchasingSupportedRequestComplete(requestId, isPurchasingSupported());
            }
        });
    }

    @Override
    public void getPriceAsync(final String productId, final long requestId) {
        runAsyncCallbackPostRegister(new Runnable() {
            @Override
            public void run() {
                ProviderBase.this._delegate.priceRequestComplete(productId, requestId, getPrice(productId));
            }
        });
    }

    @Override
    public void getCurrencyCodeAsync(final String productId, final long requestId) {
        runAsyncCallbackPostRegister(new Runnable() {
            @Override
            public void run() {
                ProviderBase.this._delegate.currencyCodeRequestComplete(productId, requestId, getCurrencyCode(productId));
            }
        });
    }

    @Override
    public void getPriceStringAsync(final String productId, final long requestId) {
        runAsyncCallbackPostRegister(new Runnable() {
            @Override
            public void run() {
                ProviderBase.this._delegate.priceStringRequestComplete(productId, requestId, getPriceString(productId));
            }
        });
    }

    @Override
    public void getStoreAccountCountryCodeAsync(final long requestId) {
        // The country code waits only for initialization, not for product registration.
        runAsyncCallbackPostInitialization(new Runnable() {
            @Override
            public void run() {
                ProviderBase.this._delegate.storeAccountCountryCodeRequestComplete(requestId, getStoreAccountCountryCode());
            }
        });
    }

    @Override
    public void isProductEligibleForFreeTrialAsync(final String productId, final long requestId) {
        runAsyncCallbackPostRegister(new Runnable() {
            @Override
            public void run() {
                ProviderBase.this._delegate.isProductEligibleForFreeTrialRequestComplete(productId, requestId, isProductEligibleForFreeTrial(productId));
            }
        });
    }

    /**
     * Callback object to allow callbacks to be processed only once.
     *
     * When dealing with timed out callbacks - that will be executed in the case they do
     * not get triggered after a certain period of time - it's necessary to guarantee that these
     * won't run twice. This class provides this guarantee.
     */
    private static class CallbackWrapper {
        private final Runnable _callback;
        private boolean _executed = false;

        CallbackWrapper(Runnable callback) {
            _callback = callback;
        }

        /**
         * The flag is set only after the callback returns. A callback that throws is not marked as
         * run, so its timeout may run it again.
         */
        public void run() {
            if (_executed) {
                return;
            }

            _callback.run();
            _executed = true;
        }
    }
}
