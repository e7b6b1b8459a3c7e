/*
 * Holds one Consent and applies the user's answers to it, allowing form display and changes only
 * in suitable states. showConsentForm and requestConsentChange mark the popup as shown; when a
 * form is needed, they store the success callback and trigger onExternalPopup. setConsentValue
 * later runs and clears that stored callback on every path, and reports real changes through
 * onConsentChanged. resetConsent returns the consent to UNKNOWN, which makes form and change
 * requests fail until a consent with a known state is set.
 */
package com.velsavio.baconandroidsdk.internal.consent

import android.app.Activity
import android.content.Context
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.consent.Consent
import com.velsavio.baconandroidsdk.model.consent.ConsentFormBehaviourType
import com.velsavio.baconandroidsdk.model.consent.ConsentMode
import com.velsavio.baconandroidsdk.model.consent.UserConsent
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The Consent passed in is mutated in place by setConsentValue and resetConsent, so whoever shares
 * that instance sees the changes.
 */
internal class ConsentSession(
    private var consent: Consent,
    private val onConsentChanged: (Consent) -> Unit
) : ConsentController {

    /**
     * Holds the success callback of the latest form or change request. It starts as a no-op and is
     * swapped back to the no-op when run, so a stored callback fires at most once.
     */
    private val pendingCallback =
        AtomicReference<() -> Unit>(::noOpCallback)

    /**
     * Set by either form request and cleared by resetConsent. setConsentValue refuses an answer to
     * a REQUIRED_PRESENTING consent until this is true.
     */
    private val popupShown =
        AtomicBoolean(false)

    override fun getConsent() = consent

    override fun showConsentForm(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit
    ) {
        // UNKNOWN means no consent has been loaded or it was reset, so there is nothing to show.
        if (consent.userConsent == UserConsent.UNKNOWN) {
            onFailure(Failure(Failure.FailureType.CONSENT_NOT_INITIALIZED))
            return
        }

        popupShown.set(true)

        // Only REQUIRED_PRESENTING needs an external popup, and its onSuccess waits until
        // setConsentValue runs. Every other state succeeds at once without storing the callback.
        when (consent.userConsent) {
            UserConsent.REQUIRED_PRESENTING -> {
                pendingCallback.set(onSuccess)
                onExternalPopup()
            }

            else -> {
                onSuccess()
            }
        }
    }

    override fun requestConsentChange(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit,
        onExternalPopup: () -> Unit
    ) {
        if (consent.userConsent == UserConsent.UNKNOWN) {
            onFailure(
                Failure(Failure.FailureType.CONSENT_NOT_INITIALIZED)
            )
            return
        }

        // Forced behaviours cannot be changed. IMPLICIT_YES and EXPLICIT_ASK consents go on to a
        // popup even when they are already answered.
        if (consent.behaviour in listOf(
                ConsentFormBehaviourType.ALWAYS_YES,
                ConsentFormBehaviourType.ALWAYS_NO
            )
        ) {
            onFailure(
                Failure(Failure.FailureType.CONSENT_CANNOT_BE_CHANGED)
            )
            return
        }

        popupShown.set(true)
        pendingCallback.set(onSuccess)
        onExternalPopup()
    }

    override fun resetConsent(context: Context) {
        // Only the state and the popup flag are reset; boolConsent and consentMode keep their
        // previous values.
        consent.userConsent = UserConsent.UNKNOWN
        popupShown.set(false)
    }

    fun setConsent(value: Consent) {
        consent = value
    }

    override fun setConsentValue(boolConsent: Boolean): Boolean {

        // Every return path calls this, so a caller waiting on showConsentForm or
        // requestConsentChange is released even when the value is ignored.
        fun callPending() {
            pendingCallback.getAndSet(::noOpCallback)()
        }

        if (consent.readOnly) {
            LogHelper.info(
                this,
                "🗑️ Ignoring attempt to set read-only ${consent.consentType} consent to $boolConsent. " +
                        "This can happen if the user under age of consent, the form is non-deniable (like Terms & Conditions) " +
                        "or the region doesn't support the form. This is not an error."
            )
            callPending()
            return false
        }

        if (consent.userConsent == UserConsent.UNKNOWN) {
            LogHelper.error(
                this,
                "❌ Ignoring attempt to set uninitialized ${consent.consentType} consent to $boolConsent. " +
                        "Integration issue, please ensure SetupConsent API was invoked before."
            )
            callPending()
            return false
        }

        if (
            !popupShown.get() &&
            consent.userConsent == UserConsent.REQUIRED_PRESENTING
        ) {
            LogHelper.error(
                this,
                "❌ Ignoring attempt to set ${consent.consentType} consent to $boolConsent before presenting a form. " +
                        "Integration issue, ensure ShowConsentFormIfRequired API was invoked before attempting to set consent for the first time."
            )
            callPending()
            return false
        }

        // Repeating the current answer is ignored, except that implicit or still-required consents
        // always accept a value. For example, BOOL_IMPLICITLY_GIVEN with boolConsent true and a
        // new value of true becomes BOOL_GIVEN and counts as a change.
        if (
            consent.userConsent != UserConsent.BOOL_IMPLICITLY_GIVEN &&
            consent.userConsent != UserConsent.REQUIRED_PRESENTING &&
            consent.boolConsent == boolConsent
        ) {
            LogHelper.info(
                this,
                "🗑️ Ignoring attempt to set ${consent.consentType} consent to $boolConsent since value was already set. This is not an error."
            )
            callPending()
            return false
        }

        consent.userConsent = if (boolConsent) {
            UserConsent.BOOL_GIVEN
        } else {
            UserConsent.BOOL_DENIED
        }

        consent.boolConsent = boolConsent
        consent.consentMode = ConsentMode(
            adStorage = boolConsent,
            adUserData = boolConsent,
            adPersonalization = boolConsent,
            analyticsStorage = boolConsent
        )

        LogHelper.info(
            this,
            "✅ Set ${consent.consentType} consent to $boolConsent."
        )

        // The pending callback runs before onConsentChanged is called, and it already sees the
        // updated consent.
        callPending()
        onConsentChanged(consent)

        return true
    }

    override fun onConsentSynced(
        activity: Activity,
        isFirstConsentSync: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Failure) -> Unit
    ) {
        // An implicitly given consent is reported only when isFirstConsentSync is true, so the
        // implicit default reaches onConsentChanged without any user answer.
        if (
            consent.userConsent == UserConsent.BOOL_IMPLICITLY_GIVEN &&
            isFirstConsentSync
        ) {
            onConsentChanged(consent)
        }

        onSuccess()
    }
}

private fun noOpCallback() {}
