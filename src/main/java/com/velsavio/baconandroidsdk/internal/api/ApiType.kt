/*
 * Declares each SDK API with whether overlapping calls are allowed and which setup anchor it
 * depends on. Entries without a setup are anchors and get their own queue in ApiCallCoordinator.
 */
package com.velsavio.baconandroidsdk.internal.api

internal enum class ApiType(
    val concurrentCallsAllowed: Boolean,
    val setup: ApiType? = null,
) {
    SETUP(concurrentCallsAllowed = false),
    DATA(concurrentCallsAllowed = false, setup = SETUP),
    REQUEST(concurrentCallsAllowed = false, setup = SETUP),
    MANAGE(concurrentCallsAllowed = false, setup = SETUP),
    SET_USER_ANSWER(concurrentCallsAllowed = true, setup = SETUP),

    // Setup anchor must be declared before its dependents.
    USER_DELETION_SETUP(concurrentCallsAllowed = false),
    FORGET_USER(concurrentCallsAllowed = true, setup = USER_DELETION_SETUP),
    CANCEL_FORGET_USER(concurrentCallsAllowed = true, setup = USER_DELETION_SETUP),
    FETCH_FORGET_STATUS(concurrentCallsAllowed = false, setup = USER_DELETION_SETUP),
    SHOW_ACCOUNT_DELETION_FORM_IF_REQUIRED(concurrentCallsAllowed = false, setup = USER_DELETION_SETUP),
    CLOSE_EXTERNAL_ACCOUNT_DELETION_FORM(
        concurrentCallsAllowed = true,
        setup = USER_DELETION_SETUP,
    ),

    // Age flow follows the same setup-anchor pattern.
    AGE_SETUP(concurrentCallsAllowed = false),
    AGE_REQUEST(concurrentCallsAllowed = false, setup = AGE_SETUP),
    AGE_SET_USER_ANSWER(concurrentCallsAllowed = true, setup = AGE_SETUP),
    /**
     * As an anchor it is always queued by executeApi, so this concurrency flag is not consulted
     * there.
     */
    FEATURE_RESTRICTIONS_SETUP(concurrentCallsAllowed = true),
    FEATURE_RESTRICTIONS(concurrentCallsAllowed = false, setup = FEATURE_RESTRICTIONS_SETUP),
    ;

    /**
     * This is process-wide mutable state on the enum singletons; ApiCallCoordinator writes it
     * under its lock and clears it in reset.
     */
    var running: Boolean = false
    var finishedWithSuccess: Boolean = false
}
