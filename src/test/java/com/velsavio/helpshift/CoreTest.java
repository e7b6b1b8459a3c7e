/*
 * Tests the game's Helpshift Core wrapper, which passes its calls on to Helpshift's Core and
 * Support classes. Those classes record what they receive, so each test compares the recorded
 * values with its own arguments. Each test launches the game first, so the wrapper can reach the
 * running activity and application. Screens that were shown are read from the end of Support's
 * request list, because earlier entries may still be there.
 */
package com.velsavio.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.helpshift.support.Support;
import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Test
    public void initSDKInstallsHelpshiftForTheGame() {
        SoccerStarsActivity activity = GameLaunch.launch().get();

        // initSDK returns true when the credentials are accepted. The install is then checked
        // value by value: Support as the provider, the game's application, and the three strings.
        assertTrue(Core.initSDK("a1b2c3", "velsavio.helpshift.com", "velsavio_platform_42"));

        assertSame(Support.getInstance(), com.helpshift.Core.getProvider());
        assertSame(activity.getApplication(), com.helpshift.Core.getApplication());
        assertEquals("a1b2c3", com.helpshift.Core.getApiKey());
        assertEquals("velsavio.helpshift.com", com.helpshift.Core.getDomain());
        assertEquals("velsavio_platform_42", com.helpshift.Core.getAppId());
    }

    @Test
    public void refusedCredentialsMakeInitSDKFail() {
        GameLaunch.launch();

        // An empty API key is refused, and initSDK reports this by returning false rather than by
        // throwing.
        assertFalse(Core.initSDK("", "velsavio.helpshift.com", "velsavio_platform_42"));
    }

    @Test
    public void theUserAndTheScreensGoToHelpshift() {
        SoccerStarsActivity activity = GameLaunch.launch().get();

        Core.login("u7", "Ann", "ann@example.com");
        assertArrayEquals(new String[] {"u7", "Ann", "ann@example.com"}, com.helpshift.Core.getUser());
        Core.logout();
        // Logging out clears the stored user, so getUser reads null afterwards.
        assertNull(com.helpshift.Core.getUser());

        Core.setSDKLanguage("de");
        Core.showConversation();
        Core.showFAQs();
        Core.showAlertToRateApp("market://details?id=com.velsavio.soccerstarsamazon");

        assertEquals("de", Support.getLanguage());
        List<Support.Request> shown = Support.getRequests();
        // The conversation and FAQ screens were shown in that order, so they sit second to last
        // and last. The rate-app alert adds no request entry; it only stores its URL.
        assertEquals("conversation", shown.get(shown.size() - 2).screen);
        assertEquals("faqs", shown.get(shown.size() - 1).screen);
        assertSame(activity, shown.get(shown.size() - 1).activity);
        assertEquals("market://details?id=com.velsavio.soccerstarsamazon", Support.getRateAppUrl());
    }
}
