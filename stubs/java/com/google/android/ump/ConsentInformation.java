// Stand-in for Google UMP's ConsentInformation. It never reaches Google: an update answers from the
// debug geography it is asked with (EEA requires consent until the form was answered, anything
// else does not), keeps its state in the app's preferences, and reset forgets the answer and the
// IAB TCF preferences the form wrote. It records what the last update was asked with.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final String PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents";
    static final String TC_STRING_KEY = "IABTCF_TCString";
    private static final String STATE_FILE = "ump_stand_in";
    private static final String STATUS_KEY = "consent_status";
    private static final String PRIVACY_OPTIONS_KEY = "privacy_options";

    private static ConsentRequestParameters sLastUpdate;

    private final Context context;
    private final SharedPreferences state;

    ConsentInformation(Context context) {
        this.context = context;
        state = context.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        sLastUpdate = parameters;
        ConsentDebugSettings debugSettings = parameters.consentDebugSettings;
        boolean eea = debugSettings != null
                && debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        int status = getConsentStatus();
        if (!eea) {
            status = ConsentStatus.NOT_REQUIRED;
        } else if (status != ConsentStatus.OBTAINED) {
            status = ConsentStatus.REQUIRED;
        }
        PrivacyOptionsRequirementStatus privacyOptions =
                eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        state.edit().putInt(STATUS_KEY, status).putString(PRIVACY_OPTIONS_KEY, privacyOptions.name()).commit();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    /** What the last consent information update was asked with, or null: the stand-in's record. */
    public static ConsentRequestParameters lastUpdate() {
        return sLastUpdate;
    }

    public int getConsentStatus() {
        return state.getInt(STATUS_KEY, ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(
                state.getString(PRIVACY_OPTIONS_KEY, PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    public void reset() {
        state.edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(PURPOSE_CONSENTS_KEY).remove(TC_STRING_KEY).commit();
    }

    /** The form's answer: eleven purposes all given or all refused, stored as a CMP stores them. */
    void answer(boolean consent) {
        String purposes = (consent ? "1" : "0").repeat(11);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PURPOSE_CONSENTS_KEY, purposes)
                .putString(TC_STRING_KEY, "stand-in-tcf." + purposes)
                .commit();
        state.edit().putInt(STATUS_KEY, ConsentStatus.OBTAINED).commit();
    }
}
