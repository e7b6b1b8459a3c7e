// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): app activation is only
// written to the log, nothing is sent.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId + " for " + context.getPackageName());
    }
}
