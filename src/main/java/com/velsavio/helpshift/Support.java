/*
 * Static helpers over Helpshift's Support API. enableContactUsModeResolver turns an integer code
 * into a Helpshift contact-us constant, buildApiConfig gathers flat arguments into an ApiConfig
 * using that mapping, and the show methods open conversation and FAQ screens with a
 * caller-supplied config.
 */
package com.velsavio.helpshift;

import com.helpshift.support.ApiConfig;
import com.helpshift.support.Log;
import com.helpshift.support.Metadata;
import com.velsavio.framework.Velsavio;

import java.util.HashMap;

public class Support 
{
    /**
     * Integer codes for the contact-us mode; enableContactUsModeResolver maps each one to the
     * matching EnableContactUs constant.
     */
    private static final int NATIVE_ALWAYS = 0;
    private static final int NATIVE_NEVER = 1;
    private static final int NATIVE_VIEWING_FAQS = 2;
    private static final int NATIVE_MARKING_ANSWER_UNHELPFUL = 3;

    /**
     * Values outside 0 to 3 fall back to ALWAYS, e.g. 7 or -1 gives ALWAYS, so the result is never
     * null.
     */
    private static Integer enableContactUsModeResolver(int type) {
        Integer contactUsMode = null;

        switch(type) {
            case NATIVE_ALWAYS:
                contactUsMode = com.helpshift.support.Support.EnableContactUs.ALWAYS;
                break;
            case NATIVE_NEVER:
                contactUsMode = com.helpshift.support.Support.EnableContactUs.NEVER;
                break;
            case NATIVE_VIEWING_FAQS:
                contactUsMode = com.helpshift.support.Support.EnableContactUs.AFTER_VIEWING_FAQS;
                break;
            case NATIVE_MARKING_ANSWER_UNHELPFUL:
                contactUsMode = com.helpshift.support.Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL;
                break;
            default:
                contactUsMode = com.helpshift.support.Support.EnableContactUs.ALWAYS;
                break;
        }

        return contactUsMode;
    }

    private static ApiConfig buildApiConfig(int enableContactUs,
                                            boolean goToConversationAfterContactUs,
                                            boolean requireEmail,
                                            boolean hideNameAndEmail,
                                            boolean enableFullPrivacy,
                                            boolean showSearchOnNewConversation,
                                            boolean showConversationResolutionQuestion,
                                            String conversationPrefillText,
                                            HashMap<String,Object> customMetaData,
                                            String[] tags)
    {
        ApiConfig.Builder apiConfigBuilder = new ApiConfig.Builder();

        // The metadata map and tags are wrapped together into one Metadata object, which becomes
        // the config's custom metadata.
        Metadata metaData = new Metadata(customMetaData, tags);

        // The integer code is mapped first, so an unknown code yields ALWAYS rather than an error.
        apiConfigBuilder.setEnableContactUs(enableContactUsModeResolver(enableContactUs));
        apiConfigBuilder.setGotoConversationAfterContactUs(goToConversationAfterContactUs);
        apiConfigBuilder.setRequireEmail(requireEmail);
        apiConfigBuilder.setHideNameAndEmail(hideNameAndEmail);
        apiConfigBuilder.setEnableFullPrivacy(enableFullPrivacy);
        apiConfigBuilder.setShowSearchOnNewConversation(showSearchOnNewConversation);
        apiConfigBuilder.setShowConversationResolutionQuestion(showConversationResolutionQuestion);
        // The prefill text is passed through unchanged.
        apiConfigBuilder.setConversationPrefillText(conversationPrefillText);
        apiConfigBuilder.setCustomMetadata(metaData);

        return apiConfigBuilder.build();
    }

    /**
     * All the show methods open on Velsavio's current activity.
     */
    public static void showConversation(ApiConfig apiConfig) {
        com.helpshift.support.Support.showConversation(Velsavio.getActivity(), apiConfig);
    }

    public static void showFAQs(ApiConfig apiConfig) {
        com.helpshift.support.Support.showFAQs(Velsavio.getActivity(),apiConfig);
    }

    /**
     * The section ID here and the FAQ ID in showSingleFAQ are passed to Helpshift unchanged.
     */
    public static void showFAQSection(String publicSectionId, ApiConfig apiConfig) {
        com.helpshift.support.Support.showFAQSection(Velsavio.getActivity(),publicSectionId, apiConfig);
    }

    public static void showSingleFAQ(String publishId, ApiConfig apiConfig) {
        com.helpshift.support.Support.showSingleFAQ(Velsavio.getActivity(),publishId,apiConfig);
    }

    public static void log(String txt) {
        // Logs at info level under the fixed tag HelpShift through Helpshift's own Log class.
        Log.i("HelpShift",txt);
    }

}
