/*
 * Tests what SoccerStarsActivity does at launch. It sets the soft input mode to pan, hands itself
 * to MCFacebook, starts a Flurry session, gives MCViewManager the real screen size and shows a
 * splash image in the main layout. It also compares the stored APP_VERSION_NUMBER with "1.0" and
 * checks FORCE_CLEANUP: the folder files/Contents/Resources is emptied apart from
 * NSUserDefaults.plist when the versions differ or FORCE_CLEANUP is 1, and left as it is
 * otherwise. When the splash resource cannot be found, a low-storage dialog is shown. contentFiles
 * prepares the stored values and files before each launch.
 */
package com.velsavio.soccerstarsamazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.flurry.android.FlurryAgent;
import com.velsavio.GameLaunch;
import com.velsavio.facebook.MCFacebook;
import com.velsavio.platform.MCViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SoccerStarsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launchSetsUpTheModulesAndShowsTheDefaultView() {
        SoccerStarsActivity activity = GameLaunch.launch().get();

        int softInput = activity.getWindow().getAttributes().softInputMode;
        // softInputMode also holds state bits, so only the adjust bits are compared.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInput & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertSame(activity, MCFacebook.mContext);
        assertSame(activity, MCFacebook.mGLView);
        assertTrue(FlurryAgent.getSessions().contains("YOUR_FLURRY_API_KEY"));

        DisplayMetrics screen = new DisplayMetrics();
        // getRealMetrics gives the whole display size, which must match what MCViewManager stores.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        assertEquals(screen.widthPixels, MCViewManager.displayWidth);
        assertEquals(screen.heightPixels, MCViewManager.displayHeight);

        RelativeLayout main = MCViewManager.getMainLayout();
        // The main layout is the first child of the window's content view.
        assertSame(main, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        ImageView splash = (ImageView) main.getChildAt(0);
        assertNotNull(splash.getDrawable());
        // The splash background is a fixed colour, rgb(19, 54, 12).
        assertEquals(Color.rgb(19, 54, 12), ((ColorDrawable) splash.getBackground()).getColor());
    }

    @Test
    public void aNewVersionClearsTheResourcesButKeepsTheUserDefaults() throws Exception {
        // Stored version 0.9 differs from the app's 1.0, which triggers the cleanup.
        File resources = contentFiles("0.9", 0);

        GameLaunch.launch();
        // Draining the game thread lets any cleanup queued there finish before the files are
        // listed.
        GameLaunch.drainGameThread();

        String[] left = resources.list();
        // The levels folder, level1.dat and textures.pak are removed, and only the user defaults
        // file stays.
        assertEquals(1, left.length);
        assertEquals("NSUserDefaults.plist", left[0]);
        assertEquals("1.0", prefs().getString("APP_VERSION_NUMBER", ""));
    }

    @Test
    public void aForcedCleanupClearsTheResourcesOfTheSameVersion() throws Exception {
        File resources = contentFiles("1.0", 1);

        GameLaunch.launch();
        GameLaunch.drainGameThread();

        // The same version with FORCE_CLEANUP 1 still empties the folder down to the plist, and
        // the flag is then reset to 0.
        assertEquals(1, resources.list().length);
        assertEquals(0, prefs().getInt("FORCE_CLEANUP", -1));
    }

    @Test
    public void theSameVersionKeepsTheResources() throws Exception {
        File resources = contentFiles("1.0", 0);

        GameLaunch.launch();
        GameLaunch.drainGameThread();

        // Three entries remain untouched: the levels folder, textures.pak and
        // NSUserDefaults.plist.
        assertEquals(3, resources.list().length);
    }

    @Test
    public void aMissingSplashShowsTheLowStorageMessage() {
        // Resetting first lets this subclass launch as a fresh game.
        GameLaunch.reset();
        Robolectric.buildActivity(NoSplashActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Only a non-empty message is checked, not its wording.
        assertFalse(((CharSequence) org.robolectric.Shadows.shadowOf(dialog).getMessage()).toString().isEmpty());
    }

    /** The game activity on a package whose resources hold no intro_background. */
    public static class NoSplashActivity extends SoccerStarsActivity {
        /**
         * Cached so that every getResources call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources real = super.getResources();
                // Wraps the real assets, metrics and configuration, and overrides only
                // getIdentifier to return 0, the value Resources uses for "not found", so every
                // lookup by name fails, the splash lookup included.
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        return 0;
                    }
                };
            }
            return resources;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("GAME_INFO", 0);
    }

    /** Content from an earlier start: two files, a folder, and the user defaults. */
    private File contentFiles(String storedVersion, int forceCleanup) throws IOException {
        // commit is synchronous, so the launch reads these values.
        prefs().edit().putString("APP_VERSION_NUMBER", storedVersion).putInt("FORCE_CLEANUP", forceCleanup).commit();
        File resources = new File(context.getFilesDir(), "Contents/Resources");
        // mkdirs also creates Contents/Resources, which holds levels/level1.dat, textures.pak and
        // NSUserDefaults.plist, so the folder has three entries.
        new File(resources, "levels").mkdirs();
        assertTrue(new File(resources, "levels/level1.dat").createNewFile());
        assertTrue(new File(resources, "textures.pak").createNewFile());
        assertTrue(new File(resources, "NSUserDefaults.plist").createNewFile());
        return resources;
    }
}
