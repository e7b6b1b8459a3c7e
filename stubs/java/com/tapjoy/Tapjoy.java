// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): keeps the activity it is given to show
// its ads in.
package com.tapjoy;

import android.app.Activity;

public final class Tapjoy {
    private static Activity sActivity;

    private Tapjoy() {
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
