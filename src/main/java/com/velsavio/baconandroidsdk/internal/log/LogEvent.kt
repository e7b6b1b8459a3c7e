/*
 * Each constant pairs one log moment with its text. Callers format that text with String.format,
 * so the arguments they pass must match the placeholders in order and type. Entries without
 * placeholders take no arguments. The UMP entries come in START and END pairs, with END split into
 * success and failure where the step can fail, so a log shows where a flow stopped.
 */
package com.velsavio.baconandroidsdk.internal.log

/**
 * Log lines with a fixed text; each message is a String.format pattern for the arguments the call
 * site passes.
 */
enum class LogEvent(val message: String) {
    /**
     * A fixed message with no arguments, used when a call arrives before setup has finished.
     */
    STATE_MACHINE_INVALID_CALL_BEFORE_SETUP("❌ API called before its setup API finished successfully."),

    /**
     * A single %s takes the geography value, formatted with its toString.
     */
    UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_GEOGRAPHY_START("⚒️ Setting UMP test device geography %s..."),
    UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_GEOGRAPHY_END("✅ Finished setting UMP test device geography."),
    /**
     * The %s takes the whole id collection as one argument, formatted with its toString.
     */
    UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_ADVERTISING_IDS_START("⚒️ Adding UMP test device ids %s..."),
    UMP_DEBUG_SETTINGS_SET_TEST_DEVICE_ADVERTISING_IDS_END("✅ Finished adding UMP test device ids."),

    UMP_FLOW_RESET_START("🌀 Resetting UMP consent information..."),
    UMP_FLOW_RESET_END("✅ Finished resetting UMP consent information."),
    UMP_FLOW_SETUP_START("🛠️ Setting up UMP consent..."),
    UMP_FLOW_SETUP_END_SUCCESS("✅ Finished setting up UMP consent."),
    UMP_FLOW_SETUP_END_FAILURE("❌ Setting up UMP consent failed."),

    UMP_FLOW_UMP_CONSENT_UPDATE_START("🛜 Requesting UMP consent information update..."),
    UMP_FLOW_UMP_CONSENT_UPDATE_END_SUCCESS("✅ Finished UMP consent information update."),
    /**
     * %d needs an integer code and %s the message after it. With String.format, passing a
     * non-integer for %d throws IllegalFormatConversionException.
     */
    UMP_FLOW_UMP_CONSENT_UPDATE_END_FAILURE("❌ UMP consent information update failed: %d %s"),

    UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_NOT_REQUIRED("✅ UMP consent form not required."),
    UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_REQUIRED_START("🕐 UMP consent form required, loading and showing..."),
    /**
     * This text is identical to PRESENT_END_SUCCESS, so only the constant tells the two flows
     * apart, not the logged line.
     */
    UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_REQUIRED_END_SUCCESS("✅ UMP consent form dismissed."),
    UMP_FLOW_UMP_CONSENT_FORM_LOAD_AND_SHOW_REQUIRED_END_FAILURE("❌ UMP consent form failed: %d %s"),

    UMP_FLOW_UMP_CONSENT_FORM_MANAGE_START("🕐 Showing UMP privacy options form..."),
    UMP_FLOW_UMP_CONSENT_FORM_MANAGE_END_SUCCESS("✅ UMP privacy options form dismissed."),
    UMP_FLOW_UMP_CONSENT_FORM_MANAGE_END_FAILURE("❌ UMP privacy options form failed: %d %s"),

    UMP_FLOW_UMP_CONSENT_FORM_LOAD_START("🕐 Loading UMP consent form..."),
    UMP_FLOW_UMP_CONSENT_FORM_LOAD_END_SUCCESS("✅ Finished loading UMP consent form."),
    UMP_FLOW_UMP_CONSENT_FORM_LOAD_END_FAILURE("❌ Loading UMP consent form failed: %d %s"),

    UMP_FLOW_UMP_CONSENT_FORM_PRESENT_START("🕐 Presenting UMP consent form..."),
    UMP_FLOW_UMP_CONSENT_FORM_PRESENT_END_SUCCESS("✅ UMP consent form dismissed."),
    UMP_FLOW_UMP_CONSENT_FORM_PRESENT_END_FAILURE("❌ Presenting UMP consent form failed: %d %s"),

    /**
     * %s takes the consent mode value, formatted with its toString.
     */
    UMP_IMPL_CONSENT_MODE("ℹ️ UMP consent mode: %s"),
}
