/*
 * Lists the calls the UMP consent code makes on the Google User Messaging Platform: loading and
 * showing consent forms, showing the privacy options form, refreshing consent information, and
 * reading the results as a purpose check, a ConsentMode or a TC string. Form and update results
 * come back through the UMP listeners passed in, not through return values.
 */
package com.velsavio.baconandroidsdk.internal.consent.ump

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.velsavio.baconandroidsdk.model.consent.ConsentMode

internal interface UmpConsentController {
    fun showForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener,
    )

    fun loadForm(
        context: Context,
        successListener: UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        failureListener: UserMessagingPlatform.OnConsentFormLoadFailureListener
    )

    /**
     * Unlike showForm, this one is given a ConsentForm that was already loaded, for example
     * through loadForm's success listener.
     */
    fun showLoadedForm(
        consentForm: ConsentForm,
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener,
    )

    /**
     * The ConsentInformation is passed in explicitly, so callers can use the one from
     * getConsentInformation.
     */
    fun requestConsentInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        consentRequestParameters: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener,
    )

    fun hasAllPurposeConsents(context: Context): Boolean
    fun getConsentMode(context: Context): ConsentMode
    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener,
    )

    fun getConsentInformation(context: Context): ConsentInformation

    fun getTcString(context: Context): String
}
