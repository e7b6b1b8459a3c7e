/*
 * Tests that a device boot reposts a pending game request. When the GAME_INFO preferences hold
 * GameRequestNotification_status 1, as ADMIntentService stores it, ACTION_BOOT_COMPLETED posts
 * notification 37820, which opens SoccerStarsActivity. Without that status nothing is posted.
 */
package com.velsavio.soccerstarsamazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPendingGameRequestIsShownAgainAfterABoot() {
        // commit writes synchronously, so the status is in place before the boot broadcast is
        // read.
        app.getSharedPreferences("GAME_INFO", 0).edit().putInt("GameRequestNotification_status", 1).commit();

        boot();

        Notification notification = manager().getNotification(37820);
        // Android 8+ shows a notification without a channel only for a target below 26.
        assertTrue(notification.getChannelId() == null && app.getApplicationInfo().targetSdkVersion < 26);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SoccerStarsActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withNoPendingRequestABootPostsNothing() {
        // The preferences hold no status here, so nothing is posted.
        boot();

        assertNull(manager().getNotification(37820));
    }

    private void boot() {
        // The broadcast is only queued; idling the main looper is what runs the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private org.robolectric.shadows.ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }
}
