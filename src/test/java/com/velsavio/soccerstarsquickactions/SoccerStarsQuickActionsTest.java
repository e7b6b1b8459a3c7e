/*
 * Tests SoccerStarsQuickActions' dynamic shortcuts. addDynamicShortcut registers a shortcut with
 * the ShortcutManager, giving it an intent that opens SoccerStarsActivity and a bitmap icon 64 dp
 * wide. When that intent reaches the activity, on a cold start or through newIntent while the game
 * runs, the activity sends queueQuickAction to the engine on the game thread with the shortcut id
 * and its metadata map. removeDynamicShortcuts clears the shortcuts, and nothing is added when the
 * launcher cannot pin shortcuts.
 */
package com.velsavio.soccerstarsquickactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.velsavio.GameLaunch;
import com.velsavio.soccerstarsamazon.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SoccerStarsQuickActionsTest {
    @Test
    public void aLaunchFromAShortcutReachesTheEngine() throws Exception {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        SoccerStarsQuickActions.addDynamicShortcut("play", "Play", "\u26BD", Collections.singletonMap("mode", "quick"));
        // The intent stored with the shortcut is the one a launcher would send when the shortcut
        // is tapped.
        Intent tap = shortcuts(activity).get(0).getIntent();

        GameLaunch.reset();
        // After the reset, building a new activity with the shortcut intent acts as a cold start
        // from that shortcut.
        Robolectric.buildActivity(SoccerStarsActivity.class, tap).setup();

        NativeCalls.Call call = GameLaunch.awaitNative("queueQuickAction");
        assertEquals("play", call.arg(0));
        // The metadata map comes through unchanged as the second argument.
        assertEquals(Collections.singletonMap("mode", "quick"), call.arg(1));
        assertEquals("GameThread", call.thread);
    }

    @Test
    public void aShortcutTappedWhileTheGameRunsReachesTheEngine() throws Exception {
        ActivityController<SoccerStarsActivity> game = GameLaunch.launch();
        SoccerStarsQuickActions.addDynamicShortcut("shop", "Shop", "\uD83D\uDED2", null);

        // newIntent hands the intent to the running activity, as a tap does while the game is
        // open.
        game.newIntent(shortcuts(game.get()).get(0).getIntent());

        NativeCalls.Call call = GameLaunch.awaitNative("queueQuickAction");
        assertEquals("shop", call.arg(0));
        // A shortcut added with null metadata sends null as the second argument.
        assertNull(call.arg(1));
    }

    @Test
    public void eachShortcutGetsItsOwnIntentAndIconAndRemovingClearsThem() {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        SoccerStarsQuickActions.addDynamicShortcut("play", "Play", "\u26BD", Collections.singletonMap("mode", "quick"));
        SoccerStarsQuickActions.addDynamicShortcut("shop", "Shop", "\uD83D\uDED2", null);

        List<ShortcutInfo> added = shortcuts(activity);
        assertEquals(2, added.size());
        // The shortcut order is not fixed, so the test picks the shortcut by id.
        ShortcutInfo shop = "shop".equals(added.get(0).getId()) ? added.get(0) : added.get(1);
        assertEquals("Shop", shop.getShortLabel());
        // Null metadata leaves the intent without a "shortcutMetadata" extra.
        assertFalse(shop.getIntent().hasExtra("shortcutMetadata"));
        assertEquals(SoccerStarsActivity.class.getName(), shop.getIntent().getComponent().getClassName());
        // The expected width is 64 dp converted to pixels and rounded: density 1.5 gives 96 + 0.5,
        // which truncates to 96.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(Icon.TYPE_BITMAP, shop.getIcon().getType());
        assertEquals(size, shop.getIcon().getBitmap().getWidth());
        // Adding shortcuts leaves the activity's own launch intent without the shortcut action.
        assertFalse("com.soccer.OPEN_SHORTCUT_ACTION".equals(activity.getIntent().getAction()));

        SoccerStarsQuickActions.removeDynamicShortcuts();
        assertTrue(shortcuts(activity).isEmpty());
    }

    @Test
    public void noShortcutIsAddedWhereLaunchersCannotPin() {
        SoccerStarsActivity activity = GameLaunch.launch().get();
        // Marks pinning as unsupported on the shadow ShortcutManager, so addDynamicShortcut adds
        // nothing.
        shadowOf(activity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);

        SoccerStarsQuickActions.addDynamicShortcut("play", "Play", "\u26BD", null);

        assertTrue(shortcuts(activity).isEmpty());
    }

    private static List<ShortcutInfo> shortcuts(SoccerStarsActivity activity) {
        return activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    }
}
