package com.velsavio.oneringandroid.privacy

import android.content.Context
import androidx.preference.PreferenceManager

object PrivacyHelper {
    private const val PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents"

    /**
     * Reads the IAB TCF purpose consents a CMP stored in the default preferences: ad storage needs
     * purpose 1, ad user data purposes 1 and 7, ad personalization purposes 3 and 4, and analytics
     * storage purposes 1 and 8. Nothing stored denies everything.
     */
    fun getGoogleConsentMode(context: Context): GoogleConsentMode {
        val purposes = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PURPOSE_CONSENTS_KEY, "") ?: ""

        fun granted(vararg purpose: Int) = purpose.all { purposes.getOrNull(it - 1) == '1' }

        return GoogleConsentMode(
            analyticsStorage = granted(1, 8),
            adStorage = granted(1),
            adUserData = granted(1, 7),
            adPersonalization = granted(3, 4),
        )
    }
}
