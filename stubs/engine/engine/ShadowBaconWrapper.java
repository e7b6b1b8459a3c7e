// Stand-in for the native game engine's privacy SDK callbacks: records each call the
// BaconWrapper object makes to the engine.
package engine;

import com.velsavio.baconcppwrapper.BaconWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Robolectric runs these bodies in place of the matching BaconWrapper methods, so none of the real
 * callbacks run; each only appends its name, arguments and calling thread to NativeCalls.
 */
@Implements(BaconWrapper.class)
public class ShadowBaconWrapper {
    @Implementation
    protected void onSetupSuccess(Integer[] taConsent, Map<String, Integer> taConsentMode, String taTcfString,
            Integer[] ppConsent, String fbCountryCode, String fbSubdivisionCode, long ttlEpochDays,
            long dateCachedEpochDays) {
        NativeCalls.record("onSetupSuccess", taConsent, taConsentMode, taTcfString, ppConsent, fbCountryCode,
                fbSubdivisionCode, ttlEpochDays, dateCachedEpochDays);
    }

    @Implementation
    protected void onSetupFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onSetupFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onSetUserAnswerFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onSetUserAnswerFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onShowConsentFormIfRequiredSuccess(int consentType, Integer[] taConsent,
            Map<String, Integer> taConsentMode, String taTcfString, Integer[] ppConsent, String fbCountryCode,
            String fbSubdivisionCode, long ttlEpochDays, long dateCachedEpochDays) {
        NativeCalls.record("onShowConsentFormIfRequiredSuccess", consentType, taConsent, taConsentMode, taTcfString,
                ppConsent, fbCountryCode, fbSubdivisionCode, ttlEpochDays, dateCachedEpochDays);
    }

    @Implementation
    protected void onShowConsentFormIfRequiredFailure(int consentType, Integer[] taConsent,
            Map<String, Integer> taConsentMode, String taTcfString, Integer[] ppConsent, String fbCountryCode,
            String fbSubdivisionCode, long ttlEpochDays, long dateCachedEpochDays, int errorCode, String errorMsg) {
        NativeCalls.record("onShowConsentFormIfRequiredFailure", consentType, taConsent, taConsentMode, taTcfString,
                ppConsent, fbCountryCode, fbSubdivisionCode, ttlEpochDays, dateCachedEpochDays, errorCode, errorMsg);
    }

    @Implementation
    protected void onShowConsentFormIfRequiredExternally(int consentType) {
        NativeCalls.record("onShowConsentFormIfRequiredExternally", consentType);
    }

    @Implementation
    protected void onManageConsentFormSuccess(int consentType, Integer[] taConsent, Map<String, Integer> taConsentMode,
            String taTcfString, Integer[] ppConsent, String fbCountryCode, String fbSubdivisionCode,
            long ttlEpochDays, long dateCachedEpochDays) {
        NativeCalls.record("onManageConsentFormSuccess", consentType, taConsent, taConsentMode, taTcfString,
                ppConsent, fbCountryCode, fbSubdivisionCode, ttlEpochDays, dateCachedEpochDays);
    }

    @Implementation
    protected void onManageConsentFormFailure(int consentType, Integer[] taConsent, Map<String, Integer> taConsentMode,
            String taTcfString, Integer[] ppConsent, String fbCountryCode, String fbSubdivisionCode,
            long ttlEpochDays, long dateCachedEpochDays, int errorCode, String errorMsg) {
        NativeCalls.record("onManageConsentFormFailure", consentType, taConsent, taConsentMode, taTcfString,
                ppConsent, fbCountryCode, fbSubdivisionCode, ttlEpochDays, dateCachedEpochDays, errorCode, errorMsg);
    }

    @Implementation
    protected void onManageConsentFormExternally(int consentType) {
        NativeCalls.record("onManageConsentFormExternally", consentType);
    }

    @Implementation
    protected void onConsentDataSuccess(Integer[] taConsent, Map<String, Integer> taConsentMode, String taTcfString,
            Integer[] ppConsent, String fbCountryCode, String fbSubdivisionCode, long ttlEpochDays,
            long dateCachedEpochDays) {
        NativeCalls.record("onConsentDataSuccess", taConsent, taConsentMode, taTcfString, ppConsent, fbCountryCode,
                fbSubdivisionCode, ttlEpochDays, dateCachedEpochDays);
    }

    @Implementation
    protected void onConsentDataFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onConsentDataFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onAgeGatingDataAvailable(int status, int ageLower, int ageUpper, int source, int accessStatus,
            int ageRangeSource, int significantChangeStatus, String significantChangeApprovalDate, String installId,
            boolean communicationLimits, boolean significantAppChangeApproval, String[] featureIds, int[] minimumAges,
            String[] accountDates, String region, long ttlEpochDays, long dateCachedEpochDays,
            boolean disableExpiryValidation, boolean isAgeGatingRequired, boolean underAgeOfConsent) {
        NativeCalls.record("onAgeGatingDataAvailable", status, ageLower, ageUpper, source, accessStatus,
                ageRangeSource, significantChangeStatus, significantChangeApprovalDate, installId, communicationLimits,
                significantAppChangeApproval, featureIds, minimumAges, accountDates, region, ttlEpochDays,
                dateCachedEpochDays, disableExpiryValidation, isAgeGatingRequired, underAgeOfConsent);
    }

    @Implementation
    protected void onAgeAssessmentFailed(int errorCode, String errorMsg) {
        NativeCalls.record("onAgeAssessmentFailed", errorCode, errorMsg);
    }

    @Implementation
    protected void onAgeAssessmentRecoverableFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onAgeAssessmentRecoverableFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onSetUserAgeAnswerFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onSetUserAgeAnswerFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onUserMustBeBlockedDueToAge(int status, int ageLower, int ageUpper, int source, int accessStatus,
            int ageRangeSource, int significantChangeStatus, String significantChangeApprovalDate, String installId,
            boolean communicationLimits, boolean significantAppChangeApproval, String[] featureIds, int[] minimumAges,
            String[] accountDates, String region, long ttlEpochDays, long dateCachedEpochDays,
            boolean disableExpiryValidation, boolean isAgeGatingRequired, boolean underAgeOfConsent) {
        NativeCalls.record("onUserMustBeBlockedDueToAge", status, ageLower, ageUpper, source, accessStatus,
                ageRangeSource, significantChangeStatus, significantChangeApprovalDate, installId, communicationLimits,
                significantAppChangeApproval, featureIds, minimumAges, accountDates, region, ttlEpochDays,
                dateCachedEpochDays, disableExpiryValidation, isAgeGatingRequired, underAgeOfConsent);
    }

    @Implementation
    protected void onAgeGatingExternally() {
        NativeCalls.record("onAgeGatingExternally");
    }

    @Implementation
    protected void onFeatureRestrictionsAvailable(String[] featureIds, int[] minimumAges, String[] accountDates,
            String region, long ttlEpochDays, long dateCachedEpochDays, boolean disableExpiryValidation) {
        NativeCalls.record("onFeatureRestrictionsAvailable", featureIds, minimumAges, accountDates, region,
                ttlEpochDays, dateCachedEpochDays, disableExpiryValidation);
    }

    @Implementation
    protected void onFeatureRestrictionsFailed(int errorCode, String errorMsg) {
        NativeCalls.record("onFeatureRestrictionsFailed", errorCode, errorMsg);
    }

    @Implementation
    protected void onForgetUserResultSuccess(int result) {
        NativeCalls.record("onForgetUserResultSuccess", result);
    }

    @Implementation
    protected void onForgetUserResultFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onForgetUserResultFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onFetchForgetStatusScheduled(int state, long deadlineEpochSeconds, int deletionType,
            String ageRange, String platform) {
        NativeCalls.record("onFetchForgetStatusScheduled", state, deadlineEpochSeconds, deletionType, ageRange,
                platform);
    }

    @Implementation
    protected void onFetchForgetStatusNotScheduled() {
        NativeCalls.record("onFetchForgetStatusNotScheduled");
    }

    @Implementation
    protected void onFetchForgetStatusFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onFetchForgetStatusFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onCancelForgetUserResultSuccess() {
        NativeCalls.record("onCancelForgetUserResultSuccess");
    }

    @Implementation
    protected void onCancelForgetUserResultFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onCancelForgetUserResultFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onShowAccountDeletionFormIfRequiredSuccess(int state, long deadlineEpochSeconds, int deletionType,
            String ageRange, String platform) {
        NativeCalls.record("onShowAccountDeletionFormIfRequiredSuccess", state, deadlineEpochSeconds, deletionType,
                ageRange, platform);
    }

    @Implementation
    protected void onShowAccountDeletionFormIfRequiredNotRequired() {
        NativeCalls.record("onShowAccountDeletionFormIfRequiredNotRequired");
    }

    @Implementation
    protected void onShowAccountDeletionFormIfRequiredFailure(int errorCode, String errorMsg) {
        NativeCalls.record("onShowAccountDeletionFormIfRequiredFailure", errorCode, errorMsg);
    }

    @Implementation
    protected void onShowAccountDeletionFormIfRequiredExternally(int state, long deadlineEpochSeconds,
            int deletionType, String ageRange, String platform) {
        NativeCalls.record("onShowAccountDeletionFormIfRequiredExternally", state, deadlineEpochSeconds, deletionType,
                ageRange, platform);
    }
}
