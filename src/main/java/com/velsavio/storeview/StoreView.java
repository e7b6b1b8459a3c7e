package com.velsavio.storeview;

import android.app.Activity;

/**
 * Keeps the game activity for the engine's calls that show the store.
 */
public class StoreView {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
