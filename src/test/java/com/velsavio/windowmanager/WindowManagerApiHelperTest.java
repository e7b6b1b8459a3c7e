/*
 * Checks under Robolectric that a notification channel and a shortcut built through
 * WindowManagerApiHelper can be registered with the platform managers and read back with the id,
 * name, label and importance they were given.
 */
package com.velsavio.windowmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WindowManagerApiHelperTest {
    /**
     * Robolectric's test application; the NotificationManager and ShortcutManager below both come
     * from its getSystemService.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theChannelAndTheShortcutItMakesCanBeRegistered() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(
                WindowManagerApiHelper.createNotificationChannel("matches", "Matches", NotificationManager.IMPORTANCE_HIGH));
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The helper hands back a shortcut builder, so the short label and intent are set here
        // before build, and the single shortcut is wrapped in a one-element list.
        shortcuts.addDynamicShortcuts(Collections.singletonList(WindowManagerApiHelper.createShortcutInfoBuilder(app, "play")
                .setShortLabel("Play").setIntent(new Intent(Intent.ACTION_VIEW)).build()));

        NotificationChannel channel = notifications.getNotificationChannel("matches");
        assertEquals("Matches", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // Index 0 is the shortcut added above, as this test adds only that one dynamic shortcut.
        ShortcutInfo shortcut = shortcuts.getDynamicShortcuts().get(0);
        assertEquals("play", shortcut.getId());
        assertEquals("Play", shortcut.getShortLabel());
    }
}
