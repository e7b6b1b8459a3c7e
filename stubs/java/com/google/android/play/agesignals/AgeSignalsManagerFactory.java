// Stand-in for Play Age Signals' AgeSignalsManagerFactory: a manager exists only on a device with
// the Google Play Store installed.
package com.google.android.play.agesignals;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AgeSignalsManagerFactory {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Google Play Store is not installed", e);
        }
        return new AgeSignalsManager();
    }
}
