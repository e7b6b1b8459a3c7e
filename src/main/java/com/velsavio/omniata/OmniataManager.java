package com.velsavio.omniata;

import android.app.Activity;

/**
 * Keeps the game activity for the engine's calls that send analytics events.
 */
public class OmniataManager {
    private static Activity sActivity;

    public static void Init(Activity activity) {
        sActivity = activity;
    }
}
