/*
 * Forwards calls to whichever VelsavioAndroidActivity last ran onCreate. That activity stores
 * itself here and, in onDestroy, clears the field only if it is still the stored one. queueEvent
 * and the listener calls dereference that field, so they need a live activity.
 */
package com.velsavio.framework;

import android.app.Activity;

/**
 * Static access to the running game activity: its threads and its lifecycle listeners.
 */
public class Velsavio {
    private static VelsavioAndroidActivity sActivity;

    static void setActivity(VelsavioAndroidActivity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void queueEvent(ThreadingContext context, Runnable event) {
        sActivity.queueEvent(context, event);
    }

    public static void addListener(AbstractActivityListener listener) {
        sActivity.addListener(listener);
    }

    public static void removeListener(AbstractActivityListener listener) {
        sActivity.removeListener(listener);
    }
}
