// Stand-in for the Flurry analytics SDK, which is not rebuilt: it records the sessions it is asked
// to start and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    private static String sApiKey;
    private static final List<String> sSessions = new ArrayList<>();

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i("FlurryAgent", "init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        sSessions.add(apiKey);
        Log.i("FlurryAgent", "onStartSession " + apiKey + " (initialized with " + sApiKey + ")");
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static List<String> getSessions() {
        return sSessions;
    }
}
