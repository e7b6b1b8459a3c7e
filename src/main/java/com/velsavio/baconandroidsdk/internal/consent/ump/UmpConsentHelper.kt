/*
 * Forwards consent operations to the Google User Messaging Platform SDK: loading and showing the
 * consent form, showing the privacy options form, requesting consent info updates and fetching
 * ConsentInformation. It also reads the IAB TCF values that the platform stores in the app's
 * default SharedPreferences. UmpConsentManager reaches it only through the UmpConsentController
 * interface, and the helper keeps no state of its own.
 */
package com.velsavio.baconandroidsdk.internal.consent.ump

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.velsavio.baconandroidsdk.internal.log.LogEvent
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.consent.ConsentMode
import com.velsavio.oneringandroid.privacy.PrivacyHelper

internal class UmpConsentHelper: UmpConsentController {

    override fun showForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        // The platform loads and shows the form only while consent is still required; the listener
        // gets null on dismissal or when no form was needed, otherwise a FormError.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onConsentFormDismissedListener)
    }

    override fun showLoadedForm(
        consentForm: ConsentForm,
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        // Shows a form already obtained from loadForm, so loading and presenting can happen as
        // separate steps.
        consentForm.show(activity, onConsentFormDismissedListener)
    }

    override fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    override fun loadForm(
        context: Context,
        successListener: UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        failureListener: UserMessagingPlatform.OnConsentFormLoadFailureListener
    ) {
        // A loaded ConsentForm goes to successListener and can then be passed to showLoadedForm; a
        // FormError goes to failureListener.
        UserMessagingPlatform.loadConsentForm(context, successListener, failureListener)
    }

    override fun requestConsentInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        consentRequestParameters: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener
    ) {
        consentInformation.requestConsentInfoUpdate(
            activity,
            consentRequestParameters,
            onConsentInfoUpdateSuccessListener,
            onConsentInfoUpdateFailureListener
        )
    }

    override fun getConsentInformation(context: Context): ConsentInformation {
        return UserMessagingPlatform.getConsentInformation(context)
    }

    override fun getTcString(context: Context): String {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key and a null value both give an empty string, so callers can test the result
        // with isNotBlank instead of checking for null.
        return sharedPrefs.getString(TCSTRING_KEY, "") ?: ""
    }

    override fun getConsentMode(context: Context): ConsentMode {
        // PrivacyHelper derives the consent mode; this method only copies its four fields into the
        // SDK's own ConsentMode model.
        val googleConsentMode = PrivacyHelper.getGoogleConsentMode(context)
        val consentMode = ConsentMode(googleConsentMode.analyticsStorage, googleConsentMode.adStorage, googleConsentMode.adUserData, googleConsentMode.adPersonalization)
        LogHelper.debug(LogEvent.UMP_IMPL_CONSENT_MODE, consentMode)
        return consentMode
    }

    override fun hasAllPurposeConsents(context: Context): Boolean {
        // Padding makes missing purposes count as refused. An empty stored value becomes
        // "00000000000" and returns false, and "1111" becomes "11110000000" and also returns
        // false. Only a value with no '0' at any position, such as "11111111111", returns true.
        return !readPurposeConsents(context).contains("0")
    }

    private fun readPurposeConsents(context: Context): String {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val raw = sharedPrefs.getString(PURPOSE_CONSENTS_KEY, "") ?: ""
        // padEnd never truncates, so a stored value longer than 11 keeps its extra flags, and
        // hasAllPurposeConsents checks those too.
        return raw.padEnd(MIN_PURPOSE_LENGTH, '0')
    }

    companion object {
        /**
         * Shorter stored purpose strings are padded with '0' up to this length.
         */
        const val MIN_PURPOSE_LENGTH = 11
        const val PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents"
        const val TCSTRING_KEY = "IABTCF_TCString"
    }
}
