/*
 * Holds one consent entry decoded from short serial keys, and derives non-serialized answer and
 * state values from its two nullable flags at construction, warning when they disagree.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class ConsentV2Dto(
    @SerialName("c")
    val consentType: ConsentType,
    @EncodeDefault
    @SerialName("s")
    val userAnswer: Boolean? = null,
    @SerialName("ro")
    val consentReadOnly: Boolean,
    @EncodeDefault
    @SerialName("client_replied")
    val userAnswered: Boolean? = null,
) {
    companion object {
        const val DEBUG = false
    }

    /**
     * A missing answer reads as false; hasAnswer tells a real false apart from an absent one.
     */
    @Transient
    val answerValue: Boolean = userAnswer ?: false

    @Transient
    val hasAnswer: Boolean = userAnswer != null

    /**
     * A null flag gives NotRelevant, true gives Answered and false gives NotSeen; Unavailable is
     * never produced here.
     */
    @Transient
    val state: ConsentState = when (userAnswered) {
        null -> ConsentState.NotRelevant
        true -> ConsentState.Answered
        false -> ConsentState.NotSeen
    }

    init {
        // This check must follow the property initializers above, since Kotlin runs them in
        // declaration order.
        if (state == ConsentState.Answered && !hasAnswer) {
            LogHelper.warn(
                this,
                "Incoherent data (user answered but no answer is available), ignoring entry"
            )
        }
    }
}
