package com.velsavio.externalappsmanager;

import android.app.Activity;

/**
 * Keeps the game activity for the engine's calls that open other apps.
 */
public class ExternalAppsManager {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
