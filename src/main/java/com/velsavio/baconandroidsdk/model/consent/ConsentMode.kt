package com.velsavio.baconandroidsdk.model.consent

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The Consent Mode of a given user
 *
 * @param analyticsStorage  Represents the user consent for cookie or device identifier usage for analytics purposes.
 * @param adStorage         Represents the user consent for cookie or device identifier usage for advertising purposes.
 * @param adUserData        Represents the user consent for sending user data for advertising.
 * @param adPersonalization Represents the user consent for personalized advertising.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ConsentMode @JvmOverloads constructor(@EncodeDefault val analyticsStorage: Boolean = false, @EncodeDefault val adStorage: Boolean = false, @EncodeDefault val adUserData: Boolean = false, @EncodeDefault val adPersonalization: Boolean = false) {
    /**
     * Replaces the generated data class output with a bracketed listing of one tab-indented flag
     * per line. With all defaults, each of the four lines reads name=false, for example
     * adStorage=false.
     */
    override fun toString(): String {
        return "[\n\tanalyticsStorage=$analyticsStorage,\n\tadStorage=$adStorage,\n\tadUserData=$adUserData,\n\tadPersonalization=$adPersonalization\n]"
    }
}
