/*
 * Turns SDK errors into a numeric code plus readable text for host listeners. FailureType fixes
 * each code and base message, grouped by hundreds: 100s are setup or a missing activity, 200s
 * configuration, 300s HTTP, 400s consent and UMP, and 500s age. The secondary constructor copies a
 * type unchanged. The companion factories go through withDetail, which keeps the type's code and
 * appends extra text in parentheses to the base message.
 */
package com.velsavio.baconandroidsdk.model

import com.google.android.ump.FormError

/**
 * A failure reported through the listeners: a code and a message the host can show or log.
 */
class Failure(val code: Int, val message: String) {

    /**
     * Gives the base text with no detail; for example ACTIVITY_NOT_AVAILABLE yields code 104 and
     * "The activity is finishing or destroyed."
     */
    constructor(type: FailureType) : this(type.code, type.message)

    /**
     * Hosts can match on the codes, which stay distinct across all groups, while the message text
     * may carry appended detail.
     */
    enum class FailureType(val code: Int, val message: String) {
        CONSENT_NOT_INITIALIZED(100, "Consent setup has not finished successfully."),
        AGE_ASSESSMENT_NOT_INITIALIZED(101, "Age gating setup has not finished successfully."),
        FEATURE_RESTRICTIONS_NOT_INITIALIZED(102, "Feature restrictions setup has not finished successfully."),
        USER_DELETION_NOT_INITIALIZED(103, "User deletion setup has not finished successfully."),
        ACTIVITY_NOT_AVAILABLE(104, "The activity is finishing or destroyed."),

        CONFIG_TOKEN_MISSING(200, "No user token is set."),
        CONFIG_USER_ID_EMPTY(201, "The user id is empty."),
        CONFIG_ENDPOINT_URL_EMPTY(202, "The endpoint URL is empty or invalid."),
        CONFIG_TOKEN_GEN_MISSING(203, "No offline token generator config is set."),
        CONFIG_TOKEN_GEN_KEY_MISSING(204, "The offline token key is empty."),
        CONFIG_TOKEN_GEN_GAME_ID_MISSING(205, "The offline game id is empty."),
        CONFIG_TOKEN_GEN_INVALID_EXPIRATION(206, "The offline token expiration must be greater than 0."),

        HTTP_CLIENT_MISSING_RESPONSE_BODY(300, "The HTTP response has no body."),
        HTTP_CLIENT_EXCEPTION(301, "The HTTP request could not be sent."),
        HTTP_RESPONSE_SERVER_ERROR(302, "The server answered with an error."),
        HTTP_RESPONSE_DESERIALIZATION_ERROR(303, "The HTTP response could not be read."),
        HTTP_REQUEST_INVALID_TOKEN(304, "The server rejected the user token."),
        HTTP_REQUEST_INVALID_PAYLOAD(305, "The server rejected the request."),
        HTTP_REQUEST_FORGET_NOT_SCHEDULED(306, "No deletion is scheduled for this user."),
        HTTP_REQUEST_FORGET_ALREADY_SCHEDULED(307, "A deletion is already scheduled for this user."),

        CONSENT_CANNOT_BE_CHANGED(400, "This consent cannot be changed."),
        UMP_CONSENT_FORM_SHOW_FAILURE(401, "The UMP consent form could not be shown."),
        UMP_CONSENT_FORM_LOAD_FAILURE(402, "The UMP consent form could not be loaded."),
        UMP_CONSENT_INFO_UPDATE_FORM_UNAVAILABLE(403, "The UMP consent information could not be updated."),

        AGE_API_NOT_AVAILABLE(500, "The feature restrictions API is not configured."),
        AGE_REQUEST_FAILED(501, "The age assessment failed."),
        AGE_STORE_UNAVAILABLE(502, "The store age signals are unavailable."),
        AGE_INVALID_GATES(503, "The age gates must be two or three ascending ages."),
        AGE_EXTERNAL_INVALID_ANSWER(504, "The age answer is invalid."),
        AGE_EXTERNAL_ANSWER_NOT_PENDING(505, "No age answer is pending."),
        AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION(506, "Age self-declaration is not allowed in this region."),
        AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED(507, "The feature restrictions request failed."),
        AGE_FEATURE_RESTRICTIONS_EMPTY_RESPONSE(508, "The feature restrictions response is empty."),
        AGE_FEATURE_RESTRICTIONS_DESERIALIZATION_ERROR(509, "The feature restrictions response could not be read."),
    }

    companion object {
        /**
         * An exception with a null or empty message gives the plain code 303 text.
         */
        fun fromHttpResponseDeserialization(e: Exception): Failure =
            withDetail(FailureType.HTTP_RESPONSE_DESERIALIZATION_ERROR, e.message)

        /**
         * The caller picks the type, so one factory serves the show, load and info-update
         * failures. The detail is never empty: for example, errorCode 2 with message "x" ends in
         * "(UMP error 2: x)".
         */
        fun fromUMPError(type: FailureType, error: FormError): Failure =
            withDetail(type, "UMP error ${error.errorCode}: ${error.message}")

        /**
         * A store answer without a code is a failed request; one with a code is the store's.
         */
        fun fromAgeSignalsError(code: Int?, message: String?): Failure =
            if (code == null) {
                // A null or empty message leaves the plain 501 text.
                withDetail(FailureType.AGE_REQUEST_FAILED, message)
            } else {
                // The string template prints a null message as "null", so code 3 with no message
                // gives "(Age Signals error 3: null)".
                withDetail(FailureType.AGE_STORE_UNAVAILABLE, "Age Signals error $code: $message")
            }

        /**
         * Only null or empty detail is dropped; a string of spaces is still appended inside the
         * parentheses.
         */
        private fun withDetail(type: FailureType, detail: String?): Failure =
            Failure(type.code, if (detail.isNullOrEmpty()) type.message else "${type.message} ($detail)")
    }
}
