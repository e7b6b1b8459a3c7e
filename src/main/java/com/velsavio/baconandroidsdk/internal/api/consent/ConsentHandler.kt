/*
 * Declares the internal consent events that ConsentListenerDispatcher turns into finished API
 * calls and ConsentListener callbacks. Its companion object adds a factory for a handler whose
 * methods all return Unit.
 */
package com.velsavio.baconandroidsdk.internal.api.consent

import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.ConsentType

internal interface ConsentHandler {

    /**
     * Carries no data, because the dispatcher reads ConsentData from its supplier at the moment
     * this is called.
     */
    fun setupSucceeded()

    /**
     * Show and manage events carry the ConsentType but not ConsentData, which the dispatcher
     * fetches itself.
     */
    fun showConsentFormSucceeded(consentType: ConsentType)

    fun showConsentFormFailed(consentType: ConsentType, failure: Failure)

    fun consentDataSucceeded()

    fun manageConsentFormSucceeded(consentType: ConsentType)

    fun manageConsentFormFailed(consentType: ConsentType, failure: Failure)

    /**
     * Unlike the show and manage failures, the dispatcher does not read ConsentData for this
     * event.
     */
    fun onConsentDataFailure(failure: Failure)

    fun onManageConsentFormExternally(consentType: ConsentType)

    fun onSetUserAnswerFailure(failure: Failure)

    fun onSetupFailure(failure: Failure)

    fun onShowConsentFormIfRequiredExternally(consentType: ConsentType)

    companion object ConsentHandlerFactory {

        /** Creates a handler that ignores every event. */
        fun create(): ConsentHandler {
            // An object expression, so each create call yields a new instance whose eleven methods
            // all do nothing.
            return object : ConsentHandler {
                override fun showConsentFormFailed(consentType: ConsentType, failure: Failure) = Unit
                override fun manageConsentFormFailed(consentType: ConsentType, failure: Failure) = Unit
                override fun showConsentFormSucceeded(consentType: ConsentType) = Unit
                override fun manageConsentFormSucceeded(consentType: ConsentType) = Unit
                override fun setupSucceeded() = Unit
                override fun consentDataSucceeded() = Unit
                override fun onConsentDataFailure(failure: Failure) = Unit
                override fun onManageConsentFormExternally(consentType: ConsentType) = Unit
                override fun onSetUserAnswerFailure(failure: Failure) = Unit
                override fun onSetupFailure(failure: Failure) = Unit
                override fun onShowConsentFormIfRequiredExternally(consentType: ConsentType) = Unit
            }
        }
    }
}
