/*
 * Drives BaconWrapper's account-deletion calls the way the engine does and checks the callbacks,
 * the test server's deletion record and request bodies, a local cache file and the SDK's own
 * dialog. setUp points the API at the server, sets an external token and calls setupUserDeletion.
 * Each helper clears NativeCalls, makes one call and waits for the named callback. Other tests
 * drive the fake age assessment so that an under-13 result schedules a deletion and an adult
 * result cancels it. Later tests feed raw server answers to check how statuses map to failures and
 * what the local record keeps when the server is down.
 */
package com.velsavio.baconcppwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.velsavio.GameLaunch;
import com.velsavio.baconandroidsdk.model.Failure.FailureType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import engine.NativeCalls;

/** Account deletion, called as the engine calls BaconWrapper, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaconDeletionTest extends BaconGame {
    /**
     * USER is passed as both the user id and the external token.
     */
    private static final String USER = "player-7";
    private static final int EXTERNAL = 0;
    private static final int AUTO_GENERATED = 1;
    private static final int USER_REQUESTED = 0;
    private static final int UNDER_AGE = 1;
    /**
     * DAY is counted in seconds because the reported deadlines are in seconds.
     */
    private static final long DAY = 24 * 60 * 60;
    /**
     * These are the status and sharing codes for setDebugFakeAgeAssessmentConfig.
     */
    private static final int AGE_VERIFIED = 0;
    private static final int AGE_UNDER_13 = 2;
    private static final int AGE_SHARED = 0;


    @Before
    public void setUp() throws Exception {
        // The order matters: the API config and token come first, then setupUserDeletion. A null
        // return from setJwtToken means the config was accepted.
        BaconWrapper.setApiConfig(activity, server.url(), null, null, null);
        assertNull(BaconWrapper.setJwtToken(activity, USER, EXTERNAL, USER, null, null, null, null, null));
        BaconWrapper.setupUserDeletion();
    }

    private static NativeCalls.Call forget(int deletionType, String result) throws InterruptedException {
        // Clearing first keeps a callback left from an earlier step from ending the wait.
        NativeCalls.clear();
        BaconWrapper.forgetUser(deletionType);
        return GameLaunch.awaitNative(result);
    }

    private static NativeCalls.Call fetchStatus(String result) throws InterruptedException {
        NativeCalls.clear();
        BaconWrapper.fetchForgetStatus();
        return GameLaunch.awaitNative(result);
    }

    private static NativeCalls.Call cancel(String result) throws InterruptedException {
        NativeCalls.clear();
        BaconWrapper.cancelForgetUser();
        return GameLaunch.awaitNative(result);
    }

    /** Shows the form as the game's own (external) and closes it again; returns what the engine was told. */
    private NativeCalls.Call showExternalForm() throws InterruptedException {
        NativeCalls.clear();
        // Passing true makes the SDK hand the form to the game. closeExternalAccountDeletionForm
        // then ends it with a success callback that carries the same args.
        BaconWrapper.showAccountDeletionFormIfRequired(activity, true);
        NativeCalls.Call shown = GameLaunch.awaitNative("onShowAccountDeletionFormIfRequiredExternally");
        BaconWrapper.closeExternalAccountDeletionForm();
        assertEquals(shown.args, GameLaunch.awaitNative("onShowAccountDeletionFormIfRequiredSuccess").args);
        return shown;
    }

    /** The time on the SDK's clock: Robolectric's, as System.currentTimeMillis() reads in app code. */
    private static long now() {
        // Whole seconds, to match the deadlines the callbacks report.
        return ShadowSystem.currentTimeMillis() / 1000;
    }

    @Test
    public void generatedTokenNamesTheUserToTheServer() throws Exception {
        assertNull(BaconWrapper.setJwtToken(activity, "player-8", AUTO_GENERATED, null, "secret", "soccer-stars",
                null, 3600L, null));

        forget(USER_REQUESTED, "onForgetUserResultSuccess");

        assertNotNull(server.deletion("player-8"));
        assertTrue(server.requests("/v2/forget").get(0).header("Authorization").startsWith("Bearer "));
    }

    @Test
    public void invalidTokenConfigIsRefusedWithItsFailure() throws Exception {
        // A rejected config comes back as the code and message pair, and the next forget fails
        // with the same code.
        assertArrayEquals(failure(FailureType.CONFIG_TOKEN_MISSING),
                BaconWrapper.setJwtToken(activity, USER, EXTERNAL, null, null, null, null, null, null));

        NativeCalls.Call call = forget(USER_REQUESTED, "onForgetUserResultFailure");
        assertEquals(FailureType.CONFIG_TOKEN_MISSING.getCode(), call.arg(0));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void forgetUserIsPostedAndScheduled() throws Exception {
        // The first forget reports 0 at arg 0, and the repeat below reports 1.
        assertEquals(0, forget(USER_REQUESTED, "onForgetUserResultSuccess").arg(0));

        assertEquals("{\"deletion_type\":\"UserRequested\",\"platform\":\"android\"}",
                server.requests("/v2/forget").get(0).body);
        JSONObject deletion = server.deletion(USER);
        assertEquals("UserRequested", deletion.getString("t"));
        assertEquals("Pending", deletion.getString("st"));

        assertEquals(1, forget(USER_REQUESTED, "onForgetUserResultSuccess").arg(0));
    }

    @Test
    public void underAgeForgetUserIsPostedAndRecordedForThirtyDays() throws Exception {
        // An age result kept from an earlier test (static state) would add its age range.
        BaconWrapper.setDebugAgeToDefault();
        long before = now();
        assertEquals(0, forget(UNDER_AGE, "onForgetUserResultSuccess").arg(0));

        assertEquals("{\"deletion_type\":\"UnderAge\",\"platform\":\"android\"}",
                server.requests("/v2/forget").get(0).body);
        assertEquals("UnderAge", server.deletion(USER).getString("t"));
        // With the server down, the form answers from the local record, whose deadline must lie 30
        // days after the forget.
        server.answerAll(503, null);
        NativeCalls.Call recorded = showExternalForm();
        long deadline = (Long) recorded.arg(1);
        assertTrue(deadline >= before + 30 * DAY && deadline <= now() + 30 * DAY);
        assertEquals(UNDER_AGE, recorded.arg(2));
    }

    @Test
    public void forgetUserRefusedByTheServerFails() throws Exception {
        // A 400 with an error body maps to HTTP_REQUEST_INVALID_PAYLOAD, and the message is passed
        // on as well.
        server.answerAll(400, "{\"error\":\"COUNTRY_IS_MISSING\",\"message\":\"No country.\"}");

        NativeCalls.Call call = forget(USER_REQUESTED, "onForgetUserResultFailure");

        assertEquals(FailureType.HTTP_REQUEST_INVALID_PAYLOAD.getCode(), call.arg(0));
        assertEquals(FailureType.HTTP_REQUEST_INVALID_PAYLOAD.getMessage(), call.arg(1));
    }

    @Test
    public void cancelForgetUserRemovesTheDeletion() throws Exception {
        forget(USER_REQUESTED, "onForgetUserResultSuccess");

        cancel("onCancelForgetUserResultSuccess");

        assertNull(server.deletion(USER));
        // Exactly one cancel request was sent, and the server no longer holds a deletion.
        assertEquals(1, server.requests("/v2/forget/cancel").size());
    }

    @Test
    public void cancelForgetUserFailsWhenNothingIsScheduled() throws Exception {
        // No deletion is scheduled for USER, so the server's refusal comes back as
        // HTTP_REQUEST_FORGET_NOT_SCHEDULED.
        NativeCalls.Call call = cancel("onCancelForgetUserResultFailure");

        assertEquals(FailureType.HTTP_REQUEST_FORGET_NOT_SCHEDULED.getCode(), call.arg(0));
        assertEquals(FailureType.HTTP_REQUEST_FORGET_NOT_SCHEDULED.getMessage(), call.arg(1));
    }

    @Test
    public void fetchForgetStatusAnswersTheServersDeletion() throws Exception {
        // Before any forget, the status callback is NotScheduled rather than a failure.
        fetchStatus("onFetchForgetStatusNotScheduled");

        forget(USER_REQUESTED, "onForgetUserResultSuccess");
        NativeCalls.Call call = fetchStatus("onFetchForgetStatusScheduled");

        // The args are status, deadline, deletion type, age range and platform. Status 0 goes with
        // the server's Pending record.
        assertEquals(Arrays.asList(0, server.deletion(USER).getLong("ts"), USER_REQUESTED, "", "android"), call.args);
    }

    @Test
    public void fetchForgetStatusFailsOnServerError() throws Exception {
        server.answerAll(503, null);

        NativeCalls.Call call = fetchStatus("onFetchForgetStatusFailure");

        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getCode(), call.arg(0));
        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getMessage(), call.arg(1));
    }

    @Test
    public void deletionFormShowsTheScheduledDeletion() throws Exception {
        forget(USER_REQUESTED, "onForgetUserResultSuccess");
        long deadline = server.deletion(USER).getLong("ts");
        NativeCalls.clear();

        // Passing false makes the SDK show its own dialog, with the deadline in the message text.
        BaconWrapper.showAccountDeletionFormIfRequired(activity, false);
        AlertDialog dialog = awaitDialog();

        assertEquals("Account scheduled for deletion", shadowOf(dialog).getTitle().toString());
        assertEquals("This account is scheduled for user-requested deletion. Deadline: " + deadline + ".",
                shadowOf(dialog).getMessage().toString());
        // The engine hears nothing until the player presses the button.
        assertTrue(NativeCalls.all().isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NativeCalls.Call call = GameLaunch.awaitNative("onShowAccountDeletionFormIfRequiredSuccess");
        assertEquals(Arrays.asList(0, deadline, USER_REQUESTED, "", "android"), call.args);
    }

    @Test
    public void gameShowsItsOwnDeletionForm() throws Exception {
        forget(USER_REQUESTED, "onForgetUserResultSuccess");

        NativeCalls.Call call = showExternalForm();

        assertEquals(Arrays.asList(0, server.deletion(USER).getLong("ts"), USER_REQUESTED, "", "android"), call.args);
        // The game's own form opens no SDK dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deletionFormIsNotRequiredWithoutDeletion() throws Exception {
        NativeCalls.clear();
        BaconWrapper.showAccountDeletionFormIfRequired(activity, false);

        // With no deletion, the NotRequired callback comes and no dialog opens.
        GameLaunch.awaitNative("onShowAccountDeletionFormIfRequiredNotRequired");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void localRecordAnswersWhileTheServerIsDown() throws Exception {
        long before = now();
        forget(USER_REQUESTED, "onForgetUserResultSuccess");
        // The forget also writes a local record to this file under the cache dir, keyed by the
        // user id.
        File record = new File(activity.getCacheDir(), "bacon.sdk/requested_deletion_cache.json");
        assertTrue(new String(Files.readAllBytes(record.toPath())).contains("\"" + USER + "\""));
        server.answerAll(503, null);

        NativeCalls.Call call = showExternalForm();

        long deadline = (Long) call.arg(1);
        // The record's deadline is seven days after the forget. The [before, now] window absorbs
        // the time the calls take.
        assertTrue(deadline >= before + 7 * DAY && deadline <= now() + 7 * DAY);
        // An answer from the record leaves the platform empty, where the server's answer gives
        // "android".
        assertEquals(Arrays.asList(0, deadline, USER_REQUESTED, "", ""), call.args);
    }

    @Test
    public void underAgeResultSchedulesDeletionAndALaterAdultResultCancelsIt() throws Exception {
        // Both the location and auto underage deletion must be set before setupAgeGating so that
        // an under-13 result triggers a forget.
        server.setLocation("US", true);
        BaconWrapper.setAutoUnderageDeletion(true);
        try {
            BaconWrapper.setupAgeGating(true);
            assess(AGE_UNDER_13, 9, 12, "onUserMustBeBlockedDueToAge");
            assertEquals(0, GameLaunch.awaitNative("onForgetUserResultSuccess").arg(0));
            // The body of the second request to /v2/forget is checked, which carries the age
            // range.
            assertEquals("{\"deletion_type\":\"UnderAge\",\"platform\":\"android\",\"age_range\":\"under_13\"}",
                    server.requests("/v2/forget").get(1).body);
            assertEquals("UnderAge", server.deletion(USER).getString("t"));

            BaconWrapper.setDebugAgeToDefault();
            // A verified adult result after reset makes the SDK cancel the deletion on its own.
            assess(AGE_VERIFIED, 20, -1, "onAgeGatingDataAvailable");
            GameLaunch.awaitNative("onCancelForgetUserResultSuccess");
            assertNull(server.deletion(USER));
        } finally {
            // Auto deletion, the fake config and the debug age are static, so they are reset even
            // when an assertion fails.
            BaconWrapper.setAutoUnderageDeletion(false);
            BaconWrapper.setDebugFakeAgeAssessmentConfig(0, -1, -1, false, false, 0, 0, 0, null, null);
            BaconWrapper.setDebugAgeToDefault();
        }
    }

    /** The age result the Play Store shares (through the debug stand-in for its signals), as the engine asks for it. */
    private void assess(int status, int ageLower, int ageUpper, String result) throws InterruptedException {
        // The status and age bounds go first, followed by the shared code. The later arguments are
        // the fixed values this test file passes.
        BaconWrapper.setDebugFakeAgeAssessmentConfig(status, ageLower, ageUpper, false, true, AGE_SHARED, 0, 0, null, null);
        NativeCalls.clear();
        BaconWrapper.requestAgeAssessment(activity);
        GameLaunch.awaitNative(result);
    }

    // The rules the deletion jobs rest on.

    @Test
    public void tokenGeneratorConfigIsCheckedInOrder() {
        // Each call fixes the previous field, so each failure shows the next check in order: user
        // id, then key, game id and lifetime, where 0 is invalid.
        assertArrayEquals(failure(FailureType.CONFIG_USER_ID_EMPTY),
                BaconWrapper.setJwtToken(activity, "", EXTERNAL, USER, null, null, null, null, null));
        assertArrayEquals(failure(FailureType.CONFIG_TOKEN_GEN_KEY_MISSING),
                BaconWrapper.setJwtToken(activity, USER, AUTO_GENERATED, null, null, null, null, null, null));
        assertArrayEquals(failure(FailureType.CONFIG_TOKEN_GEN_GAME_ID_MISSING),
                BaconWrapper.setJwtToken(activity, USER, AUTO_GENERATED, null, "secret", "", null, null, null));
        assertArrayEquals(failure(FailureType.CONFIG_TOKEN_GEN_INVALID_EXPIRATION),
                BaconWrapper.setJwtToken(activity, USER, AUTO_GENERATED, null, "secret", "soccer-stars", null, 0L, null));
    }

    @Test
    public void deletionAnswersMapToTheirFailures() throws Exception {
        server.answerAll(401, null);
        // 401 maps to an invalid token, and a 200 with no body maps to a missing response body.
        assertEquals(FailureType.HTTP_REQUEST_INVALID_TOKEN.getCode(), fetchStatus("onFetchForgetStatusFailure").arg(0));
        server.answerAll(200, null);
        assertEquals(FailureType.HTTP_CLIENT_MISSING_RESPONSE_BODY.getCode(),
                fetchStatus("onFetchForgetStatusFailure").arg(0));
        // A 200 with an unknown status is a deserialization error.
        server.answerAll(200, "{\"di\":{\"st\":\"Gone\",\"ts\":5,\"ct\":1,\"ro\":false}}");
        assertEquals(FailureType.HTTP_RESPONSE_DESERIALIZATION_ERROR.getCode(),
                fetchStatus("onFetchForgetStatusFailure").arg(0));
        // A 400 with PENDING_NOT_SCHEDULED counts as not scheduled rather than a failure.
        server.answerAll(400, "{\"error\":\"PENDING_NOT_SCHEDULED\",\"message\":\"None.\"}");
        fetchStatus("onFetchForgetStatusNotScheduled");
    }

    @Test
    public void localRecordFollowsTheServersStatus() throws Exception {
        server.answerAll(200, "{\"di\":{\"st\":\"Pending\",\"ts\":5,\"ct\":1,\"ro\":false}}");
        // A Pending answer without "t" reports -1 as the type.
        assertEquals(Arrays.asList(0, 5L, -1, "", ""), fetchStatus("onFetchForgetStatusScheduled").args);
        // That fetch left nothing to answer from, so the form fails once the server is down.
        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getCode(), formFailsWhileServerIsDown());

        server.answerAll(200, "{\"di\":{\"st\":\"Processing\",\"t\":\"UnderAge\",\"age_range\":\"under_13\","
                + "\"platform\":\"android\",\"ts\":6,\"ct\":1,\"ro\":false}}");
        // Processing is status 1 and carries the type, age range and platform.
        assertEquals(Arrays.asList(1, 6L, UNDER_AGE, "under_13", "android"), fetchStatus("onFetchForgetStatusScheduled").args);
        server.answerAll(503, null);
        // With the server down, the record answers with the deadline and type but reports status 0
        // and empty age range and platform.
        assertEquals(Arrays.asList(0, 6L, UNDER_AGE, "", ""), showExternalForm().args);

        server.answerAll(200, "{\"di\":{\"st\":\"Deleted\",\"ts\":7,\"ct\":1,\"ro\":false}}");
        // Deleted is kept locally, and the earlier UNDER_AGE type stays in the record, as the args
        // checked below show.
        fetchStatus("onFetchForgetStatusScheduled");
        server.answerAll(503, null);
        BaconWrapper.showAccountDeletionFormIfRequired(activity, false);
        AlertDialog dialog = awaitDialog();
        assertEquals("Account deleted", shadowOf(dialog).getTitle().toString());
        assertEquals("This account has already been deleted.", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog also ends with the success callback, which reports status 2.
        dialog.cancel();
        assertEquals(Arrays.asList(2, 7L, UNDER_AGE, "", ""),
                GameLaunch.awaitNative("onShowAccountDeletionFormIfRequiredSuccess").args);

        // An empty answer means nothing is scheduled, and the local record no longer answers the
        // form.
        server.answerAll(200, "{}");
        fetchStatus("onFetchForgetStatusNotScheduled");
        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getCode(), formFailsWhileServerIsDown());
    }

    /** Shows the form with the server down and no record to answer from: the failure the engine is told. */
    private int formFailsWhileServerIsDown() throws InterruptedException {
        server.answerAll(503, null);
        NativeCalls.clear();
        BaconWrapper.showAccountDeletionFormIfRequired(activity, true);
        return (Integer) GameLaunch.awaitNative("onShowAccountDeletionFormIfRequiredFailure").arg(0);
    }

    private static String[] failure(FailureType type) {
        // This builds the same pair that setJwtToken returns on failure: the code as a string,
        // then the message.
        return new String[] {String.valueOf(type.getCode()), type.getMessage()};
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // The loop idles the main looper and polls up to 500 times at 10 ms. On timeout it lists
        // every native call that was made.
        for (int step = 0; step < 500; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(10);
        }
        throw new AssertionError("no deletion dialog; got " + NativeCalls.all());
    }
}
