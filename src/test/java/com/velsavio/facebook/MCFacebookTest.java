package com.velsavio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.GameLaunch;
import com.velsavio.platform.MCViewManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import engine.NativeCalls;

/** The engine calls MCFacebook's statics on the launched game; its callbacks reach the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MCFacebookTest {
    /**
     * Its package name prefixes access tokens, and its preferences can hold a stored token that
     * authorize picks up.
     */
    private Activity activity;

    @Before
    public void launch() {
        activity = GameLaunch.launch().get();
    }

    /** The session and the active session outlive a test: log out as the app would. */
    @After
    public void logOut() {
        // Restored before logging out because a test may turn the service off, and with it off
        // logout does nothing, as withFacebookOffTheEntryPointsGiveEmptyAnswers shows by still
        // having a session afterwards.
        MCFacebook.mUSE_FACEBOOK = true;
        MCFacebook.faceBook_logout();
    }

    @Test
    public void authorizeOpensASessionThatTheQueriesDescribe() throws Exception {
        // Session and permission queries answer 1 or 0 rather than a boolean.
        assertEquals(0, MCFacebook.faceBook_isSessionValid());

        MCFacebook.faceBook_authorize("email,user_friends");

        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookLoginComplete").thread);
        assertEquals(1, MCFacebook.faceBook_isSessionValid());
        assertEquals(1, MCFacebook.faceBook_hasPermission("user_friends"));
        assertEquals(0, MCFacebook.faceBook_hasPermission("publish_actions"));
        // The access token starts with the package name followed by a bar.
        assertTrue(MCFacebook.faceBook_getAccessToken().startsWith(activity.getPackageName() + "|"));
        assertEquals("email,user_friends", MCFacebook.faceBook_permissions());
        // With nothing declined the answer is an empty string; null only appears while the service
        // is off.
        assertEquals("", MCFacebook.faceBook_declinedPermissions());
    }

    @Test
    public void newReadPermissionsJoinTheOpenSession() throws Exception {
        logIn("email");
        String firstToken = MCFacebook.faceBook_getAccessToken();

        MCFacebook.faceBook_requestNewReadPermissions("user_friends,user_birthday");

        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookLoginComplete").thread);
        assertEquals("email,user_friends,user_birthday", MCFacebook.faceBook_permissions());
        // Adding permissions issues a new access token.
        assertNotEquals(firstToken, MCFacebook.faceBook_getAccessToken());

        // A later request is answered once: the first request's callback is gone.
        NativeCalls.clear();
        MCFacebook.faceBook_requestNewReadPermissions("user_likes");
        // Settling instead of awaiting lets every queued callback run, so the count below catches
        // a second, stale answer if one were sent.
        settle();
        assertEquals(1, NativeCalls.named("MfacebookLoginComplete").size());
    }

    @Test
    public void publishPermissionsJoinTheOpenSession() throws Exception {
        logIn("email");

        // Publish permissions are only added to an already open session.
        MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_actions");

        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookLoginComplete").thread);
        assertEquals(1, MCFacebook.faceBook_hasPermission("publish_actions"));

        // A later request is answered once: the first request's callback is gone.
        NativeCalls.clear();
        MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_stream");
        settle();
        assertEquals(1, NativeCalls.named("MfacebookLoginComplete").size());
    }

    @Test
    public void refreshPermissionsKeepsWhatTheLoginGranted() throws Exception {
        logIn("email,user_friends");

        // Refreshing with nothing changed keeps the granted set in its original order.
        MCFacebook.faceBook_refreshPermissions();

        assertEquals("email,user_friends", MCFacebook.faceBook_permissions());
    }

    @Test
    public void logoutClosesTheSessionAndClearsTheToken() throws Exception {
        logIn("email");

        MCFacebook.faceBook_logout();

        assertEquals(0, MCFacebook.faceBook_isSessionValid());
        // After logout the getters answer empty strings rather than null.
        assertEquals("", MCFacebook.faceBook_getAccessToken());
        assertEquals("", MCFacebook.faceBook_permissions());
    }

    @Test
    public void dialogWithLoginAsksForEmailAndBirthdayThenShares() throws Exception {
        // With no session this first logs in asking for email and birthday, then shows the feed
        // dialog; the login callback comes before the share callback.
        MCFacebook.faceBook_dialogWithLogin("feed", "name#Goal");

        GameLaunch.awaitNative("MfacebookLoginComplete");
        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookShareComplete").thread);
        assertEquals("email,user_birthday", MCFacebook.faceBook_permissions());
        // The dialog text is the dialog kind followed by its parameters sorted by key, as every
        // expected text in this class shows.
        assertEquals("feed\nname=Goal", dialogText());
    }

    @Test
    public void requestAnswersWithTheGraphObjectsBytes() throws Exception {
        logIn("email");

        // The JSON string becomes request parameters; 7 is the delegate id that must come back as
        // the callback's first argument.
        MCFacebook.faceBook_request("me", "{\"locale\":\"en_GB\"}", 7);

        JSONObject answer = answer(7);
        assertEquals("en_GB", answer.getString("locale"));
        assertTrue(answer.has("id"));
    }

    @Test
    public void requestFieldsAsksForTheFields() throws Exception {
        logIn("email");

        MCFacebook.faceBook_requestFields("me", "name,picture", 8);

        JSONObject answer = answer(8);
        assertEquals("me/name", answer.getString("name"));
        assertEquals("me/picture", answer.getString("picture"));
    }

    @Test
    public void postOpenGraphActionPostsTheObjectUnderItsKey() throws Exception {
        logIn("publish_actions");

        // Object id, the key it is posted under, the action path, then the delegate id.
        MCFacebook.facebook_postOpenGraphAction("12345", "trophy", "me/game:win", 9);

        assertTrue(answer(9).has("id"));
    }

    @Test
    public void postOpenGraphObjectPostsTheObject() throws Exception {
        logIn("publish_actions");

        MCFacebook.facebook_postOpenGraphObject(
                "{\"type\":\"game:trophy\",\"title\":\"Cup\",\"image\":\"http://img/cup.png\",\"goals\":\"3\"}", "trophy", 10);

        assertTrue(answer(10).has("id"));
    }

    @Test
    public void postOpenGraphObjectWithParametersThatAreNotJsonPostsNothing() throws Exception {
        logIn("publish_actions");

        // Parameters that are not JSON stop the post entirely: no completion and no failure
        // callback either.
        MCFacebook.facebook_postOpenGraphObject("type=game:trophy", "trophy", 12);
        settle();

        assertEquals(Collections.emptyList(), NativeCalls.all());
    }

    @Test
    public void postOpenGraphImageUploadsThePixels() throws Exception {
        logIn("publish_actions");

        // 3 by 2 pixels at 4 bytes each makes 24 bytes; the returned uri ending in _3x2 shows the
        // dimensions reach the upload.
        MCFacebook.facebook_postOpenGraphImage("{}", 11, new byte[3 * 2 * 4], 3, 2);

        assertTrue(answer(11).getString("uri").endsWith("_3x2"));
    }

    @Test
    public void postOpenGraphImageWithPathUploadsTheFile() throws Exception {
        logIn("publish_actions");
        // A 5 by 4 PNG is written to the cache; the uri ending in _5x4 shows the size is read from
        // the file itself.
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MCFacebook.facebook_postOpenGraphImageWithPath(file.getPath(), 12);

        assertTrue(answer(12).getString("uri").endsWith("_5x4"));
    }

    @Test
    public void deleteRequestDeletesTheRequest() throws Exception {
        logIn("email");

        MCFacebook.deleteRequest("555", 13);

        assertTrue(answer(13).getBoolean("success"));
    }

    @Test
    public void aGraphRequestWithoutALoginFails() throws Exception {
        // With no login the graph request fails: the error type, two numbers and the delegate id
        // last.
        MCFacebook.faceBook_request("me", null, 14);

        NativeCalls.Call failed = GameLaunch.awaitNative("MfacebookRequestFailed");
        assertEquals("GameThread", failed.thread);
        assertEquals(Arrays.asList("OAuthException", 104, 0, 14), failed.args);
    }

    @Test
    public void inviteSendsARequestToTheFriends() throws Exception {
        logIn("email");

        MCFacebook.faceBook_invite("Play", "Join me", "111,222");

        // The second callback argument is the recipients list; the first must be non-empty.
        assertEquals("111,222", webRequestTo());
        // An invite adds data and frictionless entries to the title, message and recipients passed
        // in.
        assertEquals("apprequests\ndata=invite\nfrictionless=1\nmessage=Join me\ntitle=Play\nto=111,222", dialogText());
    }

    @Test
    public void sendGiftSendsTheObject() throws Exception {
        logIn("email");

        MCFacebook.facebook_sendGift("Gift", "For you", "111", "777");

        assertEquals("111", webRequestTo());
        // A gift adds a send action type and the object id; asking for one uses askfor and a
        // different data value.
        assertEquals("apprequests\naction_type=send\ndata=gift\nfrictionless=1\nmessage=For you\nobject_id=777\ntitle=Gift\nto=111",
                dialogText());
    }

    @Test
    public void askForGiftAsksForTheObject() throws Exception {
        logIn("email");

        MCFacebook.facebook_askForGift("Help", "Send one", "222", "777");

        assertEquals("222", webRequestTo());
        assertEquals("apprequests\naction_type=askfor\ndata=gift_request\nfrictionless=1\nmessage=Send one\nobject_id=777\ntitle=Help\nto=222",
                dialogText());
    }

    @Test
    public void customRequestSendsTheKeysAndValues() throws Exception {
        logIn("email");

        // Keys and values are paired by index; unequal lengths throw at once on the calling thread
        // rather than through a callback.
        MCFacebook.facebook_customRequest(new String[] {"message", "to"}, new String[] {"Hi", "333"});

        assertEquals("333", webRequestTo());
        assertEquals("apprequests\nmessage=Hi\nto=333", dialogText());
        assertThrows(IllegalArgumentException.class,
                () -> MCFacebook.facebook_customRequest(new String[] {"message"}, new String[0]));
    }

    @Test
    public void aRequestDialogWithoutALoginFails() throws Exception {
        // Request dialogs without a session report failure with 0 as the second argument.
        MCFacebook.faceBook_invite("Play", "Join me", "111");

        NativeCalls.Call failed = GameLaunch.awaitNative("MfacebookWebRequestFailed");
        assertEquals("GameThread", failed.thread);
        assertEquals(0, failed.arg(1));
    }

    @Test
    public void feedDialogTakesKeyHashValuePairsAndDropsAnUnpairedKey() throws Exception {
        logIn("email");

        // Pairs are read left to right: name takes Goal, caption takes 2-1, and the trailing link
        // has no value, so it is dropped.
        MCFacebook.faceBook_dialog("feed", "name#Goal#caption#2-1#link");

        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookShareComplete").thread);
        assertEquals("feed\ncaption=2-1\nname=Goal", dialogText());
    }

    @Test
    public void feedDialogTakesKeysAndValues() throws Exception {
        logIn("email");

        MCFacebook.faceBook_dialog("feed", new String[] {"name", "link"}, new String[] {"Goal", "http://x"});

        GameLaunch.awaitNative("MfacebookShareComplete");
        assertEquals("feed\nlink=http://x\nname=Goal", dialogText());
    }

    @Test
    public void feedDialogTakesABundle() throws Exception {
        logIn("email");
        Bundle params = new Bundle();
        params.putString("description", "Won");

        // The Bundle form ignores the kind passed and always shows a feed dialog.
        MCFacebook.faceBook_dialog("ignored", params);

        GameLaunch.awaitNative("MfacebookShareComplete");
        assertEquals("feed\ndescription=Won", dialogText());
    }

    @Test
    public void aFeedDialogWithoutALoginIsCanceled() throws Exception {
        // A feed dialog without a session reports a cancel, not a failure, and never completes.
        MCFacebook.faceBook_dialog("feed", "name#Goal");

        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookShareCanceled").thread);
        assertTrue(NativeCalls.named("MfacebookShareComplete").isEmpty());
    }

    @Test
    public void likeButtonIsPlacedAndStyledInTheMainLayout() {
        MCFacebook.FBLB_update("page1", 2, Color.RED, 2, 1);
        MCFacebook.FBLB_setVisible(true);
        // Position and height are fractions of the last argument scaled by display height, not
        // width: on an 800-pixel-high display the centre lands at 400, 320 and the button is 160
        // high.
        MCFacebook.FBLB_setPosition(50, 40, 100);
        MCFacebook.FBLB_setHeight(20, 100);
        MCFacebook.FBLB_setOpacity(0.5f);
        layOut();

        RelativeLayout main = MCViewManager.getMainLayout();
        // The like view is second to last in the main layout; the last child is a view pinned one
        // pixel in from the bottom-right corner.
        MCLikeView like = (MCLikeView) main.getChildAt(main.getChildCount() - 2);
        View overlay = main.getChildAt(main.getChildCount() - 1);
        RelativeLayout.LayoutParams corner = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(MCViewManager.displayWidth - 1, corner.leftMargin);
        assertEquals(MCViewManager.displayHeight - 1, corner.topMargin);

        float height = MCViewManager.displayHeight;
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) like.getLayoutParams();
        assertEquals(Math.round(height * 0.5f - like.getWidth() * 0.5f), place.leftMargin);
        assertEquals(Math.round(height * 0.4f - like.getHeight() * 0.5f), place.topMargin);
        // The view reaches its target height through its vertical scale, so unscaled height times
        // scaleY is compared.
        assertEquals(height * 0.2f, like.getHeight() * like.getScaleY(), 0.01f);
        assertEquals(0.5f, like.getAlpha(), 0f);

        LinearLayout parts = (LinearLayout) like.getChildAt(0);
        TextView auxiliary = (TextView) parts.getChildAt(0);
        assertTrue(parts.getChildAt(1) instanceof Button);
        assertEquals(View.GONE, auxiliary.getVisibility());
        assertEquals(Color.RED, auxiliary.getCurrentTextColor());
        // Gravity is masked to its horizontal bits before comparing, since vertical bits may also
        // be set.
        assertEquals(Gravity.RIGHT, parts.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("Like page1", parts.getChildAt(1).getContentDescription());
    }

    @Test
    public void likeButtonSettersRestyleAndHideIt() {
        MCFacebook.FBLB_update("page1", 2, Color.RED, 2, 1);
        MCFacebook.FBLB_setVisible(true);
        // No layout pass is run here; the setters below restyle the existing view directly.
        MCLikeView like = (MCLikeView) MCViewManager.getMainLayout().getChildAt(MCViewManager.getMainLayout().getChildCount() - 2);

        MCFacebook.FBLB_setObjectId("page2");
        MCFacebook.FBLB_setStyle(1);
        MCFacebook.FBLB_setHorizontalAlignment(1);
        MCFacebook.FBLB_setAuxiliaryPosition(0);
        MCFacebook.FBLB_setForegroundColor(Color.BLUE);

        LinearLayout parts = (LinearLayout) like.getChildAt(0);
        TextView auxiliary = (TextView) parts.getChildAt(1);
        assertEquals("Like page2", parts.getChildAt(0).getContentDescription());
        assertEquals(LinearLayout.HORIZONTAL, parts.getOrientation());
        assertEquals("0", auxiliary.getText().toString());
        assertEquals(Color.BLUE, auxiliary.getCurrentTextColor());
        assertEquals(Gravity.CENTER_HORIZONTAL, parts.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        MCFacebook.FBLB_setVisible(false);
        // Hiding detaches the like view, and the main layout is left with a single child, so the
        // corner view goes too.
        assertNull(like.getParent());
        assertEquals(1, MCViewManager.getMainLayout().getChildCount());
    }

    @Test
    public void pressingTheLikeButtonReachesTheEngine() throws Exception {
        MCFacebook.FBLB_update("page1", 0, Color.BLACK, 0, 0);
        MCFacebook.FBLB_setVisible(true);
        layOut();
        RelativeLayout main = MCViewManager.getMainLayout();
        // With these update arguments the button is the first part of the inner layout.
        Button button = (Button) ((LinearLayout) ((MCLikeView) main.getChildAt(main.getChildCount() - 2)).getChildAt(0)).getChildAt(0);

        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The tap lands at the button's centre in window coordinates and is dispatched to the main
        // layout, so it reaches the button through normal touch routing.
        press(main, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);

        assertEquals("GameThread", GameLaunch.awaitNative("MfacebookLikeButtonPressed").thread);
        // A press also changes the button's label to Liked.
        assertEquals("Liked", button.getText().toString());
    }

    @Test
    public void withFacebookOffTheEntryPointsGiveEmptyAnswers() throws Exception {
        logIn("email");
        NativeCalls.clear();
        // Turned off after logging in, so the empty answers come from the switch and not from a
        // missing session.
        MCFacebook.mUSE_FACEBOOK = false;

        assertEquals(0, MCFacebook.faceBook_isSessionValid());
        assertEquals(0, MCFacebook.faceBook_hasPermission("email"));
        assertEquals("", MCFacebook.faceBook_getAccessToken());
        // While off, the permission lists are null, unlike the empty strings seen after logout.
        assertNull(MCFacebook.faceBook_permissions());
        assertNull(MCFacebook.faceBook_declinedPermissions());
        MCFacebook.faceBook_authorize("email");
        MCFacebook.faceBook_request("me", null, 1);
        MCFacebook.faceBook_invite("Play", "Join me", "111");
        MCFacebook.faceBook_dialog("feed", "name#Goal");
        MCFacebook.faceBook_logout();
        settle();
        assertEquals(Collections.emptyList(), NativeCalls.all());
        MCFacebook.mUSE_FACEBOOK = true;
        // The session survives because the logout above was skipped while the service was off.
        assertEquals(1, MCFacebook.faceBook_isSessionValid());
    }

    @Test
    public void aLoginOutlivesARestartOfTheGame() throws Exception {
        logIn("email");
        String token = MCFacebook.faceBook_getAccessToken();

        // Relaunching keeps the same token and permissions, so the session is restored from stored
        // state.
        GameLaunch.launch();

        assertEquals(1, MCFacebook.faceBook_isSessionValid());
        assertEquals(token, MCFacebook.faceBook_getAccessToken());
        assertEquals("email", MCFacebook.faceBook_permissions());
    }

    @Test
    public void aStoredAccessTokenLogsInOnce() throws Exception {
        // A token stored under access_token is adopted by authorize and then removed from the
        // preferences, so it is only used once.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("access_token", "stored-token").commit();

        MCFacebook.faceBook_authorize("email");

        GameLaunch.awaitNative("MfacebookLoginComplete");
        assertEquals("stored-token", MCFacebook.faceBook_getAccessToken());
        assertNull(activity.getPreferences(Activity.MODE_PRIVATE).getString("access_token", null));
    }

    @Test
    public void newPermissionsNeedAnOpenSessionAndPublishNeedsPublishActions() throws Exception {
        // With no session both requests are ignored without any callback.
        MCFacebook.faceBook_requestNewReadPermissions("user_friends");
        MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_actions");
        settle();
        assertEquals(Collections.emptyList(), NativeCalls.all());

        logIn("email");
        // Asking for a publish permission other than publish_actions reports a login failure with
        // an empty string and two zeros, yet the permission still reads as granted.
        MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_stream");

        assertEquals(Arrays.asList("", 0, 0), GameLaunch.awaitNative("MfacebookLoginFailed").args);
        assertEquals(1, MCFacebook.faceBook_hasPermission("publish_stream"));
    }

    @Test
    public void requestParametersThatAreNotJsonAreLeftOut() throws Exception {
        logIn("email");

        // Parameters that are not JSON are dropped and the request still goes out, so the answer
        // has a single field instead of also echoing a locale.
        MCFacebook.faceBook_request("me", "locale=en_GB", 15);

        assertEquals(1, answer(15).length());
    }

    /**
     * Clearing after the login callback keeps it from satisfying a later await in the test.
     */
    private void logIn(String permissions) throws InterruptedException {
        MCFacebook.faceBook_authorize(permissions);
        GameLaunch.awaitNative("MfacebookLoginComplete");
        NativeCalls.clear();
    }

    /** Lets queued UI and game-thread work finish. */
    private static void settle() throws InterruptedException {
        // Idling the main looper for a second runs UI work posted with delays up to that, then the
        // game thread is drained because callbacks are posted there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameLaunch.drainGameThread();
    }

    /**
     * Checks the answer arrived on the game thread for this delegate and that the length argument
     * matches the byte array, then parses the bytes with the default charset.
     */
    private static JSONObject answer(int delegate) throws Exception {
        NativeCalls.Call complete = GameLaunch.awaitNative("MfacebookRequestComplete");
        assertEquals("GameThread", complete.thread);
        assertEquals(delegate, complete.arg(0));
        byte[] data = (byte[]) complete.arg(2);
        assertEquals(data.length, complete.arg(1));
        return new JSONObject(new String(data));
    }

    private static String webRequestTo() throws InterruptedException {
        NativeCalls.Call complete = GameLaunch.awaitNative("MfacebookWebRequestComplete");
        assertEquals("GameThread", complete.thread);
        assertFalse(((String) complete.arg(0)).isEmpty());
        return (String) complete.arg(1);
    }

    /** What the last dialog showed: its kind and its parameters, one a line. */
    private static String dialogText() {
        // The latest dialog's content view holds a single TextView first, whose text is the dialog
        // kind and its parameters.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static void layOut() {
        // Half a second of looper time lets posted layout work run so sizes and margins are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void press(View view, float x, float y) {
        // A down and an up at the same point 50 milliseconds apart, which the views treat as a
        // tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
