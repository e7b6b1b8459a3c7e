package com.velsavio.baconandroidsdk.api

import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeGatingData

interface AgeGatingListener {
    /** Called when age gating data is available for UI presentation. */
    fun onAgeGatingDataAvailable(data: AgeGatingData)

    /** Called when the user must be blocked due to age restrictions. */
    fun onUserMustBeBlockedDueToAge(data: AgeGatingData)

    /** Called when age assessment cannot continue due to a recoverable failure. */
    fun onAgeAssessmentRecoverableFailure(failure: Failure)

    /** Called when age assessment fails. */
    fun onAgeAssessmentFailed(failure: Failure)

    /** Called when age gating should be handled externally. */
    fun onAgeGatingExternally()

    /**
     * Reports a failure from the age-answer path, separately from the assessment failure callbacks
     * above.
     */
    fun onSetUserAgeAnswerFailure(failure: Failure)
}
