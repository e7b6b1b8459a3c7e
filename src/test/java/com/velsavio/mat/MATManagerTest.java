/*
 * Checks that MATManager builds its MobileAppTracker from the launched game activity's application
 * context with the given advertiser id and conversion key, and passes install, update and purchase
 * tracking to the tracker in call order.
 */
package com.velsavio.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mobileapptracker.MobileAppTracker;
import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MATManagerTest {
    @Test
    public void theGamesTrackingGoesToMobileAppTracker() {
        SoccerStarsActivity activity = GameLaunch.launch().get();

        // onCreate needs the launched activity, since the tracker takes its application context.
        MATManager.onCreate(activity, "adv-5", "key-5");
        MATManager.trackInstall();
        MATManager.trackUpdate();
        MATManager.trackPurchase(0.99, "USD");

        MobileAppTracker tracker = MATManager.mobileAppTracker;
        assertSame(activity.getApplicationContext(), tracker.getContext());
        assertEquals("adv-5", tracker.getAdvertiserId());
        assertEquals("key-5", tracker.getConversionKey());
        // The tracker double records each event as a string, and a purchase includes its amount
        // and currency.
        assertEquals(Arrays.asList("install", "update", "purchase 0.99 USD"), tracker.getEvents());
    }
}
