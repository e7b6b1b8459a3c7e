/*
 * Adapts a possibly null AgeGatingListener into one that routes each age event by kind. Events
 * tied to an ApiType go through ApiCallCoordinator.finishApiWithCallback, with a flag marking
 * success or failure. The other two events go through ThreadRunner.scheduleMainJob. In both cases
 * the actual delivery is a private notify method passed as the lambda. That method does nothing
 * when no listener was given, so API calls are still finished without one.
 */
package com.velsavio.baconandroidsdk.internal.api.age

import com.velsavio.baconandroidsdk.api.AgeGatingListener
import com.velsavio.baconandroidsdk.internal.api.ApiCallCoordinator
import com.velsavio.baconandroidsdk.internal.api.ApiType
import com.velsavio.baconandroidsdk.internal.thread.ThreadRunner
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeGatingData

/**
 * A dispatcher responsible for wrapping an implementation of [AgeGatingListener] and forwarding
 * events to it. Events that belong to an API invocation finish that invocation through the
 * [ApiCallCoordinator] before being forwarded; the remaining events are scheduled through the
 * [ThreadRunner].
 */
internal class AgeGatingListenerDispatcher(private val wrappedListener: AgeGatingListener?) : AgeGatingListener {

    /**
     * Finishes AGE_REQUEST with false. This and the two data events below are the only paths here
     * that finish that type.
     */
    override fun onAgeAssessmentFailed(failure: Failure) = ApiCallCoordinator.finishApiWithCallback(ApiType.AGE_REQUEST, false) {
        notifyAgeAssessmentFailed(failure)
    }

    /**
     * Does not finish AGE_REQUEST, so unlike onAgeAssessmentFailed it leaves that call for another
     * event to finish.
     */
    override fun onAgeAssessmentRecoverableFailure(failure: Failure) = ThreadRunner.scheduleMainJob {
        notifyAgeAssessmentRecoverableFailure(failure)
    }

    override fun onAgeGatingDataAvailable(data: AgeGatingData) = ApiCallCoordinator.finishApiWithCallback(ApiType.AGE_REQUEST, true) {
        notifyAgeGatingDataAvailable(data)
    }

    override fun onAgeGatingExternally() = ThreadRunner.scheduleMainJob {
        notifyAgeGatingExternally()
    }

    /**
     * The only event here that finishes AGE_SET_USER_ANSWER, and only as a failure.
     */
    override fun onSetUserAgeAnswerFailure(failure: Failure) = ApiCallCoordinator.finishApiWithCallback(ApiType.AGE_SET_USER_ANSWER, false) {
        notifySetUserAgeAnswerFailure(failure)
    }

    /**
     * Finishes AGE_REQUEST as a success (true), like onAgeGatingDataAvailable; only the listener
     * method reached differs.
     */
    override fun onUserMustBeBlockedDueToAge(data: AgeGatingData) = ApiCallCoordinator.finishApiWithCallback(ApiType.AGE_REQUEST, true) {
        notifyUserMustBeBlockedDueToAge(data)
    }

    private fun notifyAgeAssessmentFailed(failure: Failure) {
        wrappedListener?.onAgeAssessmentFailed(failure)
    }

    private fun notifyAgeAssessmentRecoverableFailure(failure: Failure) {
        wrappedListener?.onAgeAssessmentRecoverableFailure(failure)
    }

    private fun notifyAgeGatingDataAvailable(data: AgeGatingData) {
        wrappedListener?.onAgeGatingDataAvailable(data)
    }

    private fun notifyAgeGatingExternally() {
        wrappedListener?.onAgeGatingExternally()
    }

    private fun notifySetUserAgeAnswerFailure(failure: Failure) {
        wrappedListener?.onSetUserAgeAnswerFailure(failure)
    }

    private fun notifyUserMustBeBlockedDueToAge(data: AgeGatingData) {
        wrappedListener?.onUserMustBeBlockedDueToAge(data)
    }
}
