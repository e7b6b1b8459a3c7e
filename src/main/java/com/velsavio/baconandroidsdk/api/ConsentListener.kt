/*
 * Defines the callback contract for consent operations, where setup, user answer, consent data and
 * the two form flows each get a failure callback. Setup, consent data and the two form flows also
 * get a success callback. The two form flows add an Externally variant that carries only the
 * ConsentType. Their failure callbacks also carry the current ConsentData alongside the Failure.
 */
package com.velsavio.baconandroidsdk.api

import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentType

interface ConsentListener {

    //region SETUP
    fun onSetupFailure(failure: Failure)
    fun onSetupSuccess(consentData: ConsentData)
    //endregion

    //region USER ANSWER
    fun onSetUserAnswerFailure(failure: Failure)
    //endregion

    //region CONSENT DATA
    fun onConsentDataFailure(failure: Failure)
    fun onConsentDataSuccess(consentData: ConsentData)
    //endregion

    //region MANAGE CONSENT FORM
    fun onManageConsentFormFailure(
        consentType: ConsentType,
        consentData: ConsentData,
        failure: Failure
    )
    fun onManageConsentFormSuccess(consentType: ConsentType, consentData: ConsentData)
    /**
     * Unlike success and failure, this receives no ConsentData, only the type.
     */
    fun onManageConsentFormExternally(consentType: ConsentType)
    //endregion

    //region SHOW CONSENT FORM
    fun onShowConsentFormIfRequiredFailure(
        consentType: ConsentType,
        consentData: ConsentData,
        failure: Failure
    )
    fun onShowConsentFormIfRequiredSuccess(consentType: ConsentType, consentData: ConsentData)
    /**
     * As with managing consent, only the type is delivered here.
     */
    fun onShowConsentFormIfRequiredExternally(consentType: ConsentType)
    //endregion
}
