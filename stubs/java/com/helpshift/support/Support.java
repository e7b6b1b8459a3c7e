// Stand-in for the Helpshift SDK's Support screens, a support service that is not rebuilt: it
// shows nothing, and records each screen it is asked to open, with its activity and config, the
// language it is given and the rate-the-app alert it is asked for.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Support {
    public static final class EnableContactUs {
        public static final Integer ALWAYS = 0;
        public static final Integer NEVER = 1;
        public static final Integer AFTER_VIEWING_FAQS = 2;
        public static final Integer AFTER_MARKING_ANSWER_UNHELPFUL = 3;
    }

    /** A screen the app asked for: "conversation", "faqs", "faqSection" or "singleFaq". */
    public static final class Request {
        public final String screen;
        public final String id;
        public final Activity activity;
        public final ApiConfig config;

        Request(String screen, String id, Activity activity, ApiConfig config) {
            this.screen = screen;
            this.id = id;
            this.activity = activity;
            this.config = config;
        }
    }

    private static final Support sInstance = new Support();
    private static final List<Request> sRequests = new ArrayList<>();
    private static String sLanguage;
    private static String sRateAppUrl;

    public static Support getInstance() {
        return sInstance;
    }

    public static void setSDKLanguage(String language) {
        sLanguage = language;
    }

    public static void showConversation(Activity activity) {
        show("conversation", null, activity, null);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        show("conversation", null, activity, config);
    }

    public static void showFAQs(Activity activity) {
        show("faqs", null, activity, null);
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        show("faqs", null, activity, config);
    }

    public static void showFAQSection(Activity activity, String sectionId, ApiConfig config) {
        show("faqSection", sectionId, activity, config);
    }

    public static void showSingleFAQ(Activity activity, String faqId, ApiConfig config) {
        show("singleFaq", faqId, activity, config);
    }

    /** The listener would hear the player's answer; no alert is shown here, so it hears nothing. */
    public static void showAlertToRateApp(String url, Object listener) {
        sRateAppUrl = url;
        Log.i("Helpshift", "rate the app alert for " + url);
    }

    private static void show(String screen, String id, Activity activity, ApiConfig config) {
        sRequests.add(new Request(screen, id, activity, config));
        Log.i("Helpshift", "show " + screen + (id == null ? "" : " " + id));
    }

    public static List<Request> getRequests() {
        return sRequests;
    }

    public static String getLanguage() {
        return sLanguage;
    }

    public static String getRateAppUrl() {
        return sRateAppUrl;
    }
}
