package com.velsavio.baconandroidsdk.internal.model.response

/**
 * Represents errors related to the request deletion workflow.
 */
enum class DeletionFailureReason {

    /**
     * Indicates that the user currently doesn't have a pending deletion request.
     */
    PENDING_NOT_SCHEDULED,

    /**
     * Indicates that a pending deletion request can't be revoked.
     */
    PENDING_CANT_REVOKED,

    /**
     * Indicates that the pending deletion has already been started.
     */
    PENDING_ALREADY_STARTED,

    DELETE,

    /**
     * The deletion type is missing.
     */
    MISSING_DELETION_TYPE,

    /**
     * The deletion type is invalid.
     */
    INVALID_DELETION_TYPE,

    /**
     * Indicates that the age range is invalid.
     */
    INVALID_AGE_RANGE,

    /**
     * The country is missing.
     */
    COUNTRY_IS_MISSING,
}
