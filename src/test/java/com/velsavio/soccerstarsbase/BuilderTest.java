/*
 * Tests Builder.build, which writes a VelsavioNotification onto a NotificationCompat.Builder. A
 * notification with grouped entries and summary text becomes a group summary in inbox style: its
 * number is the count of grouped entries, it carries the big title and the summary text, and it
 * shows one line for each entry's contentText. Without summary text it is not marked as a group
 * summary. An ungrouped notification gets no number and no lines. Each test then builds the
 * platform Notification and reads its flags and extras.
 */
package com.velsavio.soccerstarsbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.velsavio.notifications.VelsavioNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh builder on
     * channel "game".
     */
    private final NotificationCompat.Builder compat = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "game");

    @Test
    public void aGroupedNotificationBecomesAnInboxSummary() throws Exception {
        VelsavioNotification group = new VelsavioNotification();
        group.grouped.add(line("Ana challenged you"));
        group.grouped.add(line("Your energy is full"));
        group.bigContentTitle = "2 new events";
        group.summaryText = "Soccer Stars";

        new Builder().build(compat, group);

        Notification notification = compat.build();
        assertTrue((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // The number 2 comes from the two grouped entries.
        assertEquals(2, notification.number);
        assertEquals("2 new events", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Soccer Stars", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The lines keep the order the entries were added in and are taken from each entry's
        // contentText.
        assertArrayEquals(new CharSequence[] {"Ana challenged you", "Your energy is full"},
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void aGroupWithoutSummaryTextIsNoGroupSummary() throws Exception {
        VelsavioNotification group = new VelsavioNotification();
        group.grouped.add(line("Ana challenged you"));

        new Builder().build(compat, group);

        assertFalse((compat.build().flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }

    @Test
    public void anUngroupedNotificationIsLeftAsItWas() throws Exception {
        new Builder().build(compat, line("Ana challenged you"));

        Notification notification = compat.build();
        // The number stays at its default of 0, and no text lines are set.
        assertEquals(0, notification.number);
        assertNull(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    /**
     * Builds an ungrouped notification with only contentText set.
     */
    private static VelsavioNotification line(String text) {
        VelsavioNotification notification = new VelsavioNotification();
        notification.contentText = text;
        return notification;
    }
}
