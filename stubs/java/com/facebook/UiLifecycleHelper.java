// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): passes activity results on to
// the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // The last argument is the share-dialog callback, which the caller passes as null.
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object dialogCallback) {
        Session session = Session.getActiveSession();
        if (session != null && session.onActivityResult(activity, requestCode, resultCode, data)
                && callback != null) {
            callback.call(session, session.getState(), null);
        }
    }
}
