/*
 * Tests the Amazon Device Messaging path into ADMIntentService. Launching the game registers with
 * ADM, and running the service that ADMReceiver started stores the registration id. A
 * "game_message" broadcast posts notification 37820, which opens SoccerStarsActivity, and saves
 * the request details in the GAME_INFO preferences; other message types post nothing. Robolectric
 * records a started service without running it, so runStartedService idles the main looper to
 * deliver the broadcast, checks which service was started and runs that service's intent by hand.
 */
package com.velsavio.soccerstarsamazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.amazon.device.messaging.ADM;
import com.velsavio.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ADMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLaunchRegistersWithADMAndTheServiceGetsTheId() {
        // The launch starts the ADM registration that the receiver later hands to the service.
        GameLaunch.launch();

        runStartedService();

        // The service keeps the same id that the ADM double reports, and that id is not null.
        assertEquals(new ADM(app).getRegistrationId(), ADMIntentService.getRegistrationID());
        assertNotNull(ADMIntentService.getRegistrationID());
    }

    @Test
    public void aMatchRequestPostsANotificationAndStoresTheRequest() {
        // The message type "game_message" is the case that posts a notification, and the other
        // extras become the notification text and the stored request.
        deliver(new Intent(ADM.ACTION_RECEIVE).putExtra("mc_message_type", "game_message")
                .putExtra("title", "Match request").putExtra("message", "Ana wants to play")
                .putExtra("type", "request_match_t").putExtra("opponent", "42")
                .putExtra("opponent_name", "Ana").putExtra("tier", "3"));

        Notification notification = notifications().getNotification(37820);
        assertEquals("Match request", notification.extras.getString(Notification.EXTRA_TITLE));
        // Android 8+ shows a notification without a channel only for a target below 26.
        assertTrue(notification.getChannelId() == null && app.getApplicationInfo().targetSdkVersion < 26);
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SoccerStarsActivity.class.getName(), opens.getComponent().getClassName());
        SharedPreferences info = app.getSharedPreferences("GAME_INFO", 0);
        // Status 1 marks a pending request, which BootReceiverTest shows is posted again after a
        // reboot.
        assertEquals(1, info.getInt("GameRequestNotification_status", 0));
        assertEquals("request_match_t", info.getString("GameRequestNotification_type", null));
        assertEquals("42", info.getString("GameRequestNotification_opponent", null));
        assertEquals("Ana", info.getString("GameRequestNotification_opponentName", null));
        assertEquals("3", info.getString("GameRequestNotification_tier", null));
    }

    @Test
    public void anotherMessageTypePostsNothing() {
        // Any other message type, here "news", leaves notification 37820 unposted.
        deliver(new Intent(ADM.ACTION_RECEIVE).putExtra("mc_message_type", "news").putExtra("title", "t"));

        assertNull(notifications().getNotification(37820));
    }

    private void deliver(Intent message) {
        // setPackage limits delivery to this app's receivers, and the package name is also added
        // as the intent's category.
        app.sendBroadcast(message.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        runStartedService();
    }

    /** ADMReceiver started the service for the intent; Android would now run it. */
    private void runStartedService() {
        // Idling the main looper delivers the queued broadcast, so the receiver's service start is
        // recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ADMIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work for that intent synchronously on the test thread.
        Robolectric.buildIntentService(ADMIntentService.class, started).create().handleIntent();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }
}
