/*
 * Static factory methods construct platform notification and shortcut types from caller arguments
 * and hand them back unchanged. The class holds no state, so the methods need no set-up and can be
 * called in any order.
 */
package com.velsavio.windowmanager;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Keeps the construction of newer platform API types in one place.
 */
public final class WindowManagerApiHelper {

    /**
     * Creating an instance gives nothing extra, since every method is static.
     */
    public WindowManagerApiHelper() {}

    /* No Op */
    public static void noOp() {}

    /**
     * Creates a new {@link NotificationChannel}.
     */
    public static NotificationChannel createNotificationChannel(final String id,
                                                                final CharSequence name,
                                                                final int importance) {
        // Arguments go straight to the platform constructor without checks here.
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Creates a new {@link ShortcutInfo.Builder}.
     */
    public static ShortcutInfo.Builder createShortcutInfoBuilder(final Context context, final String id) {
        // The builder comes back unbuilt, so the caller sets its fields and calls build.
        return new ShortcutInfo.Builder(context, id);
    }

}
