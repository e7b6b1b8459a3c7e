/*
 * Runs the UMP consent flow and writes its outcome into the shared Consent object, then reports
 * that object through onConsentChanged. onConsentSynced resets formShown and refreshes the consent
 * info from UMP. showConsentForm checks that refreshed status to decide whether any form is
 * needed. requestConsentChange either loads and presents the consent form or opens the privacy
 * options form, depending on formShown. Form work is queued through
 * ThreadRunner.scheduleActivityJob against the activity. A successful sync, form dismissal or
 * consent change ends in updateConsentInfo, which reads the status, purpose flags, consent mode
 * and TC string through the UmpConsentController helper.
 */
package com.velsavio.baconandroidsdk.internal.consent.ump

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.velsavio.baconandroidsdk.internal.consent.ConsentController
import com.velsavio.baconandroidsdk.internal.log.LogEvent
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.thread.ThreadRunner
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.UserConsent

/**
 * Consent controller backed by Google's User Messaging Platform (UMP).
 *
 * Runs the UMP consent flow and mirrors the resulting state into [consent].
 */
class UmpConsentManager(
    private val underAgeOfConsent: Boolean,
    private val consent: Consent,
    private val onConsentChanged: (newConsent: Consent) -> Unit,
) : ConsentController {

    /**
     * Decides which form requestConsentChange opens. It is cleared on every onConsentSynced and
     * set only after a consent form is dismissed without error.
     */
    private var formShown = false
    /**
     * Every UMP SDK call and SharedPreferences read in this class goes through this
     * interface-typed helper.
     */
    private var umpHelper: UmpConsentController = UmpConsentHelper()

    override fun getConsent(): Consent = consent

    fun getFormShown(): Boolean = formShown

    override fun resetConsent(context: Context) {
        LogHelper.info(LogEvent.UMP_FLOW_RESET_START)
        val info = umpHelper.getConsentInformation(context)
        // Only the UMP state on the device is cleared here. The Consent fields keep their old
        // values until the next updateConsentInfo.
        info.reset()
        LogHelper.info(LogEvent.UMP_FLOW_RESET_END)
    }

    override fun setConsentValue(value: Boolean): Boolean {
        LogHelper.info(this, "\ud83d\uddd1\ufe0f Ignoring consent setting since SDK is in an IAB region with TCF consent management. " +
                "Targeted Ads consent is already set when closing the form. This is not an error.")
        // Always returns false, telling the caller the value was not applied, because under UMP
        // the consent comes only from the form.
        return false
    }

    /**
     * Lets callers override which form the next requestConsentChange opens.
     */
    fun setFormShown(formShown: Boolean) {
        this.formShown = formShown
    }

    override fun onConsentSynced(
        activity: Activity,
        isFirstConsentSync: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        LogHelper.info(LogEvent.UMP_FLOW_SETUP_START)
        // This is stored before requestConsentUpdate runs, and that method builds its request
        // parameters from UmpDebugSettings.
        UmpDebugSettings.setUnderAgeOfConsent(underAgeOfConsent)
        // A new setup starts with no form shown, so a later requestConsentChange loads and presents
        // the consent form instead of the privacy options form.
        formShown = false
        val information: ConsentInformation = umpHelper.getConsentInformation(activity)
        // The failure lambda is passed positionally and the success lambda as the trailing lambda,
        // matching requestConsentUpdate's parameter order.
        requestConsentUpdate(activity, information, { failure ->
            LogHelper.warn(LogEvent.UMP_FLOW_SETUP_END_FAILURE)
            onFailure(failure)
        }) {
            LogHelper.info(LogEvent.UMP_FLOW_SETUP_END_SUCCESS)
            // Consent is refreshed before onSuccess, so callers read the updated fields.
            updateConsentInfo(activity)
            onSuccess()
        }
    }

    override fun showConsentForm(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit,
    ) {
        val information: ConsentInformation = umpHelper.getConsentInformation(activity)
        // consent already obtained or not required: no form has to be shown
        if (information.containsStatus(setOf(
                ConsentInformation.ConsentStatus.OBTAINED,
                ConsentInformation.ConsentStatus.NOT_REQUIRED
            ))) {
            LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_NOT_REQUIRED)
            onSuccess()
        } else {
            LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_REQUIRED_START)
            // The third argument passes scheduling failures to the same onFailure that receives
            // form errors.
            ThreadRunner.scheduleActivityJob(activity, {
                umpHelper.showForm(activity) { formError: FormError? ->
                    if (formError != null) {
                        LogHelper.warn(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_REQUIRED_END_FAILURE, formError.errorCode, formError.message)
                        // On error formShown stays unchanged, so the next requestConsentChange
                        // still loads and presents the consent form.
                        onFailure(Failure.fromUMPError(Failure.FailureType.UMP_CONSENT_FORM_SHOW_FAILURE, formError))
                    } else {
                        formShown = true
                        LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_REQUIRED_END_SUCCESS)
                        updateConsentInfo(activity)
                        onSuccess()
                    }
                }
            }, onFailure)
        }
    }

    override fun requestConsentChange(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit,
    ) {
        // Both branches wrap onSuccess so the Consent fields are re-read after the form closes;
        // failures are passed on unchanged and skip that refresh.
        if (formShown) {
            showManageForm(activity,
                onSuccess = {
                    updateConsentInfo(activity)
                    onSuccess()
                },
                onFailure = { failure ->
                    onFailure(failure)
                })
        } else {
            loadThenManage(activity,
                onSuccess = {
                    updateConsentInfo(activity)
                    onSuccess()
                },
                onFailure = { failure ->
                    onFailure(failure)
                })
        }
    }

    private fun showManageForm(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_MANAGE_START)
        ThreadRunner.scheduleActivityJob(activity, {
            // Unlike presentConsentForm, a successful dismissal here leaves formShown untouched,
            // so it stays true.
            umpHelper.showPrivacyOptionsForm(activity) { formError ->
                if (formError != null) {
                    LogHelper.warn(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_MANAGE_END_FAILURE, formError.errorCode, formError.message)
                    onFailure(Failure.fromUMPError(Failure.FailureType.UMP_CONSENT_FORM_SHOW_FAILURE, formError))
                } else {
                    LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_MANAGE_END_SUCCESS)
                    onSuccess()
                }
            }
        }, onFailure)
    }

    /**
     * This chains two separately scheduled jobs: the load job, then a present job started from the
     * load success callback. A failure in either step reaches the same onFailure.
     */
    private fun loadThenManage(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        // no form was shown yet: load the consent form first, then present it
        loadConsentForm(activity, { consentForm: ConsentForm ->
            presentConsentForm(activity, consentForm, onSuccess, onFailure)
        }, onFailure)
    }

    private fun loadConsentForm(
        activity: Activity,
        onSuccess: (ConsentForm) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_START)
        ThreadRunner.scheduleActivityJob(activity, {
            // Load errors are reported as UMP_CONSENT_FORM_LOAD_FAILURE, while the show paths use
            // UMP_CONSENT_FORM_SHOW_FAILURE, so callers can tell the two steps apart.
            umpHelper.loadForm(
                activity,
                { consentForm: ConsentForm ->
                    LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_END_SUCCESS)
                    onSuccess(consentForm)
                },
                { loadError ->
                    LogHelper.warn(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_LOAD_END_FAILURE, loadError.errorCode, loadError.message)
                    onFailure(Failure.fromUMPError(Failure.FailureType.UMP_CONSENT_FORM_LOAD_FAILURE, loadError))
                }
            )
        }, onFailure)
    }

    private fun presentConsentForm(
        activity: Activity,
        consentForm: ConsentForm,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_PRESENT_START)
        ThreadRunner.scheduleActivityJob(activity, {
            umpHelper.showLoadedForm(consentForm, activity) { formError: FormError? ->
                if (formError == null) {
                    // Marks the form as shown, so later requestConsentChange calls go straight to
                    // the privacy options form.
                    formShown = true
                    LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_PRESENT_END_SUCCESS)
                    onSuccess()
                } else {
                    LogHelper.warn(LogEvent.UMP_FLOW_UMP_CONSENT_FORM_PRESENT_END_FAILURE, formError.errorCode, formError.message)
                    onFailure(Failure.fromUMPError(Failure.FailureType.UMP_CONSENT_FORM_SHOW_FAILURE, formError))
                }
            }
        }, onFailure)
    }

    /**
     * Overwrites four fields of the shared consent object in place. It calls onConsentChanged only
     * when the status maps to TCF and a TC string is stored. Any other status, or an empty TC
     * string preference, updates the fields without a callback.
     */
    private fun updateConsentInfo(context: Context) {
        val info = umpHelper.getConsentInformation(context)
        consent.userConsent = mapUserConsent(info)
        // True only when none of the first 11 purpose flags is '0'. See
        // UmpConsentHelper.hasAllPurposeConsents.
        consent.boolConsent = umpHelper.hasAllPurposeConsents(context = context)
        consent.consentMode = umpHelper.getConsentMode(context = context)
        consent.tcfString = umpHelper.getTcString(context = context)
        // For example, OBTAINED with a stored TC string notifies, and OBTAINED with an empty
        // preference does not.
        if (consent.userConsent == UserConsent.TCF && consent.tcfString.isNotBlank()) {
            onConsentChanged(consent)
        }
    }

    private fun mapPrivacyStatus(info: ConsentInformation): UmpConsentRequirement  {
        // Any value other than the two listed maps to UNKNOWN.
        return when (info.privacyOptionsRequirementStatus) {
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> UmpConsentRequirement.REQUIRED
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> UmpConsentRequirement.NOT_REQUIRED
            else -> UmpConsentRequirement.UNKNOWN
        }
    }

    private fun mapUserConsent(info: ConsentInformation): UserConsent {
        // Only OBTAINED maps to TCF, so it is the only status that can trigger onConsentChanged in
        // updateConsentInfo.
        return when (info.consentStatus) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> UserConsent.BOOL_IMPLICITLY_GIVEN
            ConsentInformation.ConsentStatus.REQUIRED -> UserConsent.REQUIRED_PRESENTING
            ConsentInformation.ConsentStatus.OBTAINED -> UserConsent.TCF
            else -> UserConsent.UNKNOWN
        }
    }

    /**
     * The set holds UMP ConsentStatus Int constants, compared with the current consentStatus.
     */
    private fun ConsentInformation.containsStatus(statuses: Set<Int>): Boolean =
        this.consentStatus in statuses

    /**
     * onFailure comes before onSuccess so callers can pass success as a trailing lambda. Update
     * errors are reported as UMP_CONSENT_INFO_UPDATE_FORM_UNAVAILABLE.
     */
    private fun requestConsentUpdate (
        activity: Activity,
        info: ConsentInformation,
        onFailure: (Failure) -> Unit,
        onSuccess: () -> Unit,
    ) {
        LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_UPDATE_START)
        val params = UmpDebugSettings.buildRequestParameters(activity)
        umpHelper.requestConsentInfoUpdate(
            info,
            activity,
            params,
            {
                LogHelper.info(LogEvent.UMP_FLOW_UMP_CONSENT_UPDATE_END_SUCCESS)
                onSuccess()
            },
            { formError: FormError ->
                LogHelper.warn(LogEvent.UMP_FLOW_UMP_CONSENT_UPDATE_END_FAILURE, formError.errorCode, formError.message)
                onFailure(Failure.fromUMPError(Failure.FailureType.UMP_CONSENT_INFO_UPDATE_FORM_UNAVAILABLE, formError))
            }
        )
    }
}
