/*
 * Implements ConsentHandler by turning each internal consent event into a call on an optional
 * ConsentListener. Success and failure events finish the matching ApiType through
 * ApiCallCoordinator with a success flag. The types are SETUP, DATA, SET_USER_ANSWER, REQUEST for
 * the show form, and MANAGE. The two Externally events only schedule delivery through
 * ThreadRunner.scheduleMainJob. consentDataSupplier is read at event time for setup, data, show
 * and manage outcomes, and onSetupFinishedSuccessfully runs only on setup success, before the
 * listener is told.
 */
package com.velsavio.baconandroidsdk.internal.api.consent

import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.internal.api.ApiCallCoordinator
import com.velsavio.baconandroidsdk.internal.api.ApiType
import com.velsavio.baconandroidsdk.internal.thread.ThreadRunner
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentType

/**
 * A dispatcher responsible for wrapping an implementation of [ConsentListener] and forwarding
 * events to it. Events that belong to an API invocation finish that invocation through the
 * [ApiCallCoordinator] before being forwarded; the remaining events are scheduled through the
 * [ThreadRunner].
 */
internal class ConsentListenerDispatcher(
    private val consentDataSupplier: () -> ConsentData,
    private val onSetupFinishedSuccessfully: () -> Unit,
    private val wrappedListener: ConsentListener?
) : ConsentHandler {

    override fun setupSucceeded() {
        // Read before finishing, so the listener gets ConsentData as it stood when setup
        // succeeded. Calling the supplier inside the lambda would instead read it whenever the
        // coordinator runs the callback.
        val data = consentDataSupplier()
        ApiCallCoordinator.finishApiWithCallback(ApiType.SETUP, true) { notifySetupSuccess(data) }
    }

    /**
     * Finishes DATA as a failure without reading ConsentData, unlike consentDataSucceeded.
     */
    override fun onConsentDataFailure(failure: Failure) = ApiCallCoordinator.finishApiWithCallback(ApiType.DATA, false) {
        notifyConsentDataFailure(failure)
    }

    /**
     * External events finish no ApiType; they only schedule delivery through ThreadRunner.
     */
    override fun onManageConsentFormExternally(consentType: ConsentType) = ThreadRunner.scheduleMainJob {
        notifyManageConsentFormExternally(consentType)
    }

    override fun onSetUserAnswerFailure(failure: Failure) = ApiCallCoordinator.finishApiWithCallback(ApiType.SET_USER_ANSWER, false) {
        notifySetUserAnswerFailure(failure)
    }

    /**
     * Setup failure neither calls onSetupFinishedSuccessfully nor reads ConsentData; only the
     * failure reaches the listener.
     */
    override fun onSetupFailure(failure: Failure) = ApiCallCoordinator.finishApiWithCallback(ApiType.SETUP, false) {
        notifySetupFailure(failure)
    }

    override fun onShowConsentFormIfRequiredExternally(consentType: ConsentType) = ThreadRunner.scheduleMainJob {
        notifyShowConsentFormExternally(consentType)
    }

    override fun showConsentFormSucceeded(consentType: ConsentType) {
        // Same snapshot pattern: a show success for one ConsentType passes that type, plus the
        // data read here, to onShowConsentFormIfRequiredSuccess.
        val data = consentDataSupplier()
        ApiCallCoordinator.finishApiWithCallback(ApiType.REQUEST, true) { notifyShowConsentFormSuccess(consentType, data) }
    }

    override fun showConsentFormFailed(consentType: ConsentType, failure: Failure) {
        // Failures of the show form still read ConsentData, so the listener gets the current data
        // alongside the failure.
        val data = consentDataSupplier()
        ApiCallCoordinator.finishApiWithCallback(ApiType.REQUEST, false) { notifyShowConsentFormFailure(consentType, data, failure) }
    }

    override fun manageConsentFormFailed(consentType: ConsentType, failure: Failure) {
        val data = consentDataSupplier()
        ApiCallCoordinator.finishApiWithCallback(ApiType.MANAGE, false) { notifyManageConsentFormFailure(consentType, data, failure) }
    }

    override fun manageConsentFormSucceeded(consentType: ConsentType) {
        val data = consentDataSupplier()
        ApiCallCoordinator.finishApiWithCallback(ApiType.MANAGE, true) { notifyManageConsentFormSuccess(consentType, data) }
    }

    override fun consentDataSucceeded() {
        val data = consentDataSupplier()
        ApiCallCoordinator.finishApiWithCallback(ApiType.DATA, true) { notifyConsentDataSuccess(data) }
    }

    private fun notifySetupSuccess(data: ConsentData) {
        // Runs before the listener, and even when wrappedListener is null. The hook supplied
        // through ConsentWrapperFactory therefore fires whether or not a listener was given.
        onSetupFinishedSuccessfully()
        wrappedListener?.onSetupSuccess(data)
    }

    private fun notifySetupFailure(failure: Failure) {
        wrappedListener?.onSetupFailure(failure)
    }

    private fun notifyShowConsentFormSuccess(type: ConsentType, data: ConsentData) {
        wrappedListener?.onShowConsentFormIfRequiredSuccess(type, data)
    }

    private fun notifyShowConsentFormFailure(type: ConsentType, data: ConsentData, failure: Failure) {
        wrappedListener?.onShowConsentFormIfRequiredFailure(type, data, failure)
    }

    private fun notifyManageConsentFormFailure(type: ConsentType, data: ConsentData, failure: Failure) {
        wrappedListener?.onManageConsentFormFailure(type, data, failure)
    }

    private fun notifyShowConsentFormExternally(type: ConsentType) {
        wrappedListener?.onShowConsentFormIfRequiredExternally(type)
    }

    private fun notifyManageConsentFormSuccess(type: ConsentType, data: ConsentData) {
        wrappedListener?.onManageConsentFormSuccess(type, data)
    }

    private fun notifyManageConsentFormExternally(type: ConsentType) {
        wrappedListener?.onManageConsentFormExternally(type)
    }

    private fun notifyConsentDataSuccess(data: ConsentData) {
        wrappedListener?.onConsentDataSuccess(data)
    }

    private fun notifyConsentDataFailure(failure: Failure) {
        wrappedListener?.onConsentDataFailure(failure)
    }

    private fun notifySetUserAnswerFailure(failure: Failure) {
        wrappedListener?.onSetUserAnswerFailure(failure)
    }
}
