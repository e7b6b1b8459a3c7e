// Stand-in for the Helpshift SDK's log (a support service, not rebuilt): it writes to the Android
// log only.
package com.helpshift.support;

public final class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
