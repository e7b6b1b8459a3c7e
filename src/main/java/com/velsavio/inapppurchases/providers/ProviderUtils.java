package com.velsavio.inapppurchases.providers;

import android.os.Handler;
import android.os.Looper;

public class ProviderUtils {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task once on the main thread after the delay, never inside the caller's call.
     */
    public static void performTask(Runnable task, long delayMillis) {
        sHandler.postDelayed(task, delayMillis);
    }
}
