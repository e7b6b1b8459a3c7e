/*
 * Checks that FiksuManager hands the launched game's activity, client ID, tracking switch and
 * three kinds of event on to FiksuTrackingManager, which records what it receives so the test can
 * read it back. The test calls Init with the activity first, then the setters and uploads, and
 * checks all of them afterwards.
 */
package com.velsavio.fiksu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiksuManagerTest {
    @Test
    public void theGamesTrackingGoesToFiksu() {
        SoccerStarsActivity activity = GameLaunch.launch().get();

        FiksuManager.Init(activity);
        FiksuManager.SetClientID("client-9");
        FiksuManager.SetTrackingEnabled(false);
        FiksuManager.UploadRegistrationEvent("acc-1");
        FiksuManager.UploadPurchaseEvent("acc-1", 4.99, "EUR");
        FiksuManager.UploadCustomEvent();

        assertSame(activity.getApplication(), FiksuTrackingManager.getApplication());
        assertSame(activity, FiksuTrackingManager.getContext());
        assertEquals("client-9", FiksuManager.GetClientID());
        assertFalse(FiksuManager.IsTrackingEnabled());
        List<String> events = FiksuTrackingManager.getEvents();
        // Only the last three recorded events are compared, so events recorded before these
        // uploads do not change the result. The purchase appears as its account, amount and
        // currency joined by spaces.
        assertEquals(Arrays.asList("registration acc-1", "purchase acc-1 4.99 EUR", "custom"),
                events.subList(events.size() - 3, events.size()));
    }
}
