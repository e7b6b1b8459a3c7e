/*
 * Robolectric tests of the privacy SDK's age gating, driven through BaconWrapper's static calls
 * the way the engine drives it. They run against the inherited local server and a stubbed Play Age
 * Signals manager. An assessment starts with setupAgeGating and then requestAgeAssessment. It ends
 * in onAgeGatingDataAvailable or onUserMustBeBlockedDueToAge, or first asks for the age, either
 * through the SDK's AgeInputDialog or, with the external popup, through onAgeGatingExternally
 * followed by setUserAgeAnswer. SDK state outlives a test, so setUp and tearDown reset the
 * coordinator, the store adapter, every debug override and the stored age; the helpers clear
 * NativeCalls before each step so that awaits see only that step.
 */
package com.velsavio.baconcppwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.velsavio.GameLaunch;
import com.velsavio.baconandroidsdk.BaconSDK;
import com.velsavio.baconandroidsdk.R;
import com.velsavio.baconandroidsdk.internal.age.AgeGateManager;
import com.velsavio.baconandroidsdk.internal.age.AgeInputDialog;
import com.velsavio.baconandroidsdk.internal.api.ApiCallCoordinator;
import com.velsavio.baconandroidsdk.internal.api.BaconApi;
import com.velsavio.baconandroidsdk.model.Failure.FailureType;
import com.velsavio.baconandroidsdk.model.age.AgeAssessment;
import com.velsavio.baconandroidsdk.model.age.AgePolicy;
import com.velsavio.baconandroidsdk.model.age.AgeSource;
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.NativeCalls;
import server.BaconServer;

/** The privacy SDK's age gating, called as the engine calls BaconWrapper. */
@RunWith(RobolectricTestRunner.class)
public class BaconAgeGatingTest extends BaconGame {
    /**
     * Path of the feature-restrictions request; counting requests to it shows whether an
     * assessment fetched restrictions again or reused a cached result.
     */
    private static final String RESTRICTIONS_PATH = "/v2.1/feature_restrictions/";
    /**
     * Path the SDK posts client metrics to; each request body is a JSON object with an events
     * array.
     */
    private static final String METRICS_PATH = "/client_metrics";
    /**
     * Engine callbacks for the three outcomes of an assessment: data for the game, a block on age,
     * and a request that the game's own UI ask for the age.
     */
    private static final String DATA = "onAgeGatingDataAvailable";
    private static final String BLOCKED = "onUserMustBeBlockedDueToAge";
    private static final String EXTERNALLY = "onAgeGatingExternally";
    /**
     * First argument passed to AgeSignalsManager.setAnswer whenever a store answer is installed.
     */
    private static final int SHARED = 1;


    @Before
    public void setUp() throws Exception {
        // Resets the coordinator state left by earlier tests.
        ApiCallCoordinator.INSTANCE.reset();
        forgetStoreAdapter();
        // Points the SDK at this test's local server.
        BaconWrapper.setApiConfig(activity, server.url(), null, null, null);
    }

    @After
    public void tearDown() {
        // Removes the store answer and any injected failures, so a Play Store answer cannot carry
        // over into the next test.
        AgeSignalsManager.setAnswer(null, AgeSignalsResult.builder().build());
        AgeSignalsManager.setFailures(0, 0);
        BaconWrapper.setDebugForceCustomAgeUI(false);
        BaconWrapper.setDebugForceAgeGating(false);
        // Nulls, zeros and false switch the debug restrictions and the fake assessment off, as
        // debugFeatureRestrictionsReplaceTheServers also does mid-test.
        BaconWrapper.setDebugFeatureRestrictions(null, null, null, null, 0, 0, false);
        BaconWrapper.setDebugFakeAgeAssessmentConfig(0, 0, 0, false, false, 0, 0, 0, null, null);
        // Forgets the stored age; otherwise a cached assessment would answer the next test's
        // request.
        BaconWrapper.setDebugAgeToDefault();
    }

    /** The SDK makes its Play Age Signals adapter once, with the Play Store there or not: each test gets a new one. */
    private static void forgetStoreAdapter() throws ReflectiveOperationException {
        // The age manager is a static field of BaconApi, so get(null) reads it; nulling its
        // adapter makes the next use build a new one that checks for the Play Store again.
        Field managerField = BaconApi.class.getDeclaredField("ageManager");
        managerField.setAccessible(true);
        Field adapter = AgeGateManager.class.getDeclaredField("ageSignalsAdapter");
        adapter.setAccessible(true);
        adapter.set(managerField.get(null), null);
    }

    /**
     * Installs a package named com.android.vending so the SDK finds a Play Store, then queues a
     * store answer with this lower age, range source 4 (reported to the engine as argument 5) and
     * install id "install-7"; with no upper age given, the engine gets -1.
     */
    private void installPlayStoreWithAge(int ageLower, Integer ageUpper) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        AgeSignalsResult.Builder result = AgeSignalsResult.builder().setAgeLower(ageLower).setAgeRangeSource(4)
                .setInstallId("install-7");
        if (ageUpper != null) result.setAgeUpper(ageUpper);
        AgeSignalsManager.setAnswer(SHARED, result.build());
    }

    /**
     * Runs one assessment from a cleared NativeCalls and returns the awaited callback;
     * externalPopup true asks through the game's UI instead of the SDK dialog.
     */
    private NativeCalls.Call assess(boolean externalPopup, String result) throws InterruptedException {
        NativeCalls.clear();
        BaconWrapper.setupAgeGating(externalPopup);
        BaconWrapper.requestAgeAssessment(activity);
        return GameLaunch.awaitNative(result);
    }

    /** The game's own UI is asked for the age, and answers it. */
    private NativeCalls.Call answerInGame(int age, String result) throws InterruptedException {
        // The external popup makes the SDK send onAgeGatingExternally first; the answer that
        // follows produces the final callback.
        assess(true, EXTERNALLY);
        NativeCalls.clear();
        BaconWrapper.setUserAgeAnswer(age);
        return GameLaunch.awaitNative(result);
    }

    private AgeInputDialog awaitDialog() throws InterruptedException {
        // Runs up to 500 rounds, each advancing the main looper 10 ms and sleeping 5 ms of real
        // time so background work can post the dialog; it stops once the tagged fragment has built
        // its Dialog and otherwise fails, listing the calls seen.
        for (int step = 0; step < 500; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("AgeInputDialog");
            if (fragment != null && ((AgeInputDialog) fragment).getDialog() != null) return (AgeInputDialog) fragment;
            Thread.sleep(5);
        }
        throw new AssertionError("no age dialog; got " + NativeCalls.all());
    }

    private boolean dialogShown() {
        // True as soon as the fragment is attached under its tag, even before its Dialog is built.
        return activity.getFragmentManager().findFragmentByTag("AgeInputDialog") != null;
    }

    private static <T extends View> T view(AgeInputDialog dialog, int id) {
        // The views live in the fragment's Dialog window, not in the activity's.
        return dialog.getDialog().findViewById(id);
    }

    /** Slides the age dialog to that age and shares it. */
    private NativeCalls.Call answerDialog(int age, String result) throws InterruptedException {
        AgeInputDialog dialog = awaitDialog();
        NativeCalls.clear();
        ((SeekBar) view(dialog, R.id.baconAgeSeekBar)).setProgress(age);
        view(dialog, R.id.baconAgeShareButton).performClick();
        return GameLaunch.awaitNative(result);
    }

    private static void assertAssessment(NativeCalls.Call call, AgeUserStatus status, int lower, int upper, AgeSource source) {
        // Compares the first four callback arguments: status code, lower and upper age (-1 when
        // absent), and source code.
        assertEquals(Arrays.asList(status.getCode(), lower, upper, source.getCode()), call.args.subList(0, 4));
    }

    private List<JSONObject> awaitMetrics(int count) throws Exception {
        // Waits up to about 2 seconds, in 10 ms steps, for count metrics requests, then parses
        // every body received, which can be fewer than count.
        for (int step = 0; step < 200 && server.requests(METRICS_PATH).size() < count; step++) Thread.sleep(10);
        List<JSONObject> metrics = new ArrayList<>();
        for (BaconServer.Request request : server.requests(METRICS_PATH)) metrics.add(new JSONObject(request.body));
        return metrics;
    }

    private static List<String> eventNames(JSONObject metric) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray events = metric.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) names.add(events.getJSONObject(i).getString("name"));
        return names;
    }

    // The jobs.

    @Test
    public void storeAgeSignalsAnswerTheAssessment() throws Exception {
        // The feature "chat" needs age 16 in US-CA; a store answer of 18 with no upper age
        // verifies the user without showing a dialog.
        server.setLocation("US-CA", null);
        server.addFeatureRestriction("chat", 16, null);
        installPlayStoreWithAge(18, null);

        NativeCalls.Call call = assess(false, DATA);

        assertAssessment(call, AgeUserStatus.VERIFIED, 18, -1, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);
        // Arguments 4 and 5 are 0 and the range source 4 from the store answer.
        assertEquals(Arrays.asList(0, 4), call.args.subList(4, 6));
        assertEquals("install-7", call.arg(8));
        // Argument 11 lists the restricted features and argument 12 their ages; argument 14 is the
        // region, and argument 18 is true where the assessment was gated.
        assertArrayEquals(new String[] {"chat"}, (String[]) call.arg(11));
        assertArrayEquals(new int[] {16}, (int[]) call.arg(12));
        assertEquals("US-CA", call.arg(14));
        assertEquals(true, call.arg(18));
        assertFalse(dialogShown());
        // A store answer posts one metrics request.
        assertEquals(1, awaitMetrics(1).size());
    }

    @Test
    public void storeUnderThirteenIsBlocked() throws Exception {
        server.setLocation("US", true);
        installPlayStoreWithAge(8, 12);

        NativeCalls.Call call = assess(false, BLOCKED);

        // A store range of 8 to 12 produces the block callback, argument 19 flags being under the
        // age of consent, and the data callback is never sent.
        assertAssessment(call, AgeUserStatus.UNDER_13, 8, 12, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);
        assertEquals("underAgeOfConsent", true, call.arg(19));
        assertTrue(NativeCalls.named(DATA).isEmpty());
    }

    @Test
    public void ageDialogOnTheGameActivityAsksTheAge() throws Exception {
        server.setLocation("FR", true);
        NativeCalls.clear();
        // Without an argument, setupAgeGating shows the SDK's own dialog, as setupAgeGating(false)
        // does in the next test.
        BaconWrapper.setupAgeGating();
        BaconWrapper.requestAgeAssessment(activity);

        AgeInputDialog dialog = awaitDialog();
        assertTrue(dialog.getDialog().isShowing());
        // The decline button is hidden here, and share stays disabled until the seek bar moves.
        assertEquals(View.GONE, view(dialog, R.id.baconAgeDontShareButton).getVisibility());
        TextView share = view(dialog, R.id.baconAgeShareButton);
        TextView bubble = view(dialog, R.id.baconAgeBubble);
        assertFalse(share.isEnabled());
        ((SeekBar) view(dialog, R.id.baconAgeSeekBar)).setProgress(65);
        // At 65 the bubble reads "65+".
        assertEquals("65+", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertTrue(share.isEnabled());

        NativeCalls.Call call = answerDialog(13, DATA);

        // A declared 13 is SUPERVISED with the range 13 to 17.
        assertAssessment(call, AgeUserStatus.SUPERVISED, 13, 17, AgeSource.INTERNAL_SELF_DECLARATION);
        assertEquals("FR", call.arg(14));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogShown());
        // No metrics are posted for a self-declared age.
        assertTrue(server.requests(METRICS_PATH).isEmpty());
    }

    @Test
    public void ageDialogBlocksAnAgeUnderThirteen() throws Exception {
        NativeCalls.clear();
        BaconWrapper.setupAgeGating(false);
        BaconWrapper.requestAgeAssessment(activity);

        NativeCalls.Call call = answerDialog(12, BLOCKED);

        // Under 13, the declared age is both the lower and the upper bound.
        assertAssessment(call, AgeUserStatus.UNDER_13, 12, 12, AgeSource.INTERNAL_SELF_DECLARATION);
    }

    @Test
    public void gameUiAnswersWithTheExternalPopup() throws Exception {
        server.setLocation("DE", true);

        NativeCalls.Call call = answerInGame(13, DATA);

        assertAssessment(call, AgeUserStatus.SUPERVISED, 13, 17, AgeSource.INTERNAL_SELF_DECLARATION);
        assertEquals("DE", call.arg(14));
        assertFalse(dialogShown());

        // The stored age must be forgotten before asking again; otherwise the cached answer would
        // be served, as assessmentIsCachedUntilTheAgeIsReset shows.
        BaconWrapper.setDebugAgeToDefault();
        assertAssessment(answerInGame(12, BLOCKED), AgeUserStatus.UNDER_13, 12, 12,
                AgeSource.INTERNAL_SELF_DECLARATION);
    }

    @Test
    public void ageAnswerFailsWhenNotPendingOrNegative() throws Exception {
        NativeCalls.clear();
        BaconWrapper.setupAgeGating(true);
        // Answering before any external request fails as not pending.
        BaconWrapper.setUserAgeAnswer(20);
        NativeCalls.Call notPending = GameLaunch.awaitNative("onSetUserAgeAnswerFailure");
        assertEquals(FailureType.AGE_EXTERNAL_ANSWER_NOT_PENDING.getCode(), notPending.arg(0));

        assess(true, EXTERNALLY);
        NativeCalls.clear();
        // A negative age fails but leaves the request pending, so the valid answer of 20 that
        // follows still completes it.
        BaconWrapper.setUserAgeAnswer(-1);
        NativeCalls.Call negative = GameLaunch.awaitNative("onSetUserAgeAnswerFailure");
        assertEquals(FailureType.AGE_EXTERNAL_INVALID_ANSWER.getCode(), negative.arg(0));

        BaconWrapper.setUserAgeAnswer(20);
        assertAssessment(GameLaunch.awaitNative(DATA), AgeUserStatus.VERIFIED, 20, -1,
                AgeSource.INTERNAL_SELF_DECLARATION);
    }

    @Test
    public void assessmentFailsWithoutRestrictionsOrCache() throws Exception {
        // Every request gets a 503; with no cached assessment, the failure names the restrictions
        // request and carries the server-error message.
        server.answerAll(503, null);

        NativeCalls.Call call = assess(false, "onAgeAssessmentFailed");

        assertEquals(FailureType.AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED.getCode(), call.arg(0));
        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getMessage(), call.arg(1));
    }

    @Test
    public void storeOnlyRegionNeverAsksTheAge() throws Exception {
        // In BR-SP self-declaration is forbidden, so with no store answer the result is UNKNOWN
        // from the store source, a recoverable failure follows, and the game is never asked.
        server.setLocation("BR-SP", true);

        NativeCalls.Call call = assess(true, DATA);

        assertAssessment(call, AgeUserStatus.UNKNOWN, -1, -1, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);
        NativeCalls.Call recoverable = GameLaunch.awaitNative("onAgeAssessmentRecoverableFailure");
        assertEquals(FailureType.AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION.getCode(), recoverable.arg(0));
        assertTrue(NativeCalls.named(EXTERNALLY).isEmpty());
    }

    @Test
    public void usPrecedenceKeepsAnUnderThirteenAnswer() throws Exception {
        // In us-ut a later answer of 30 does not replace an earlier under-13 answer; the range
        // stays 10 to 12.
        server.setLocation("us-ut", true);
        answerInGame(10, BLOCKED);
        // Forcing gating makes the SDK ask again despite the stored answer.
        BaconWrapper.setDebugForceAgeGating(true);

        assertAssessment(answerInGame(30, BLOCKED), AgeUserStatus.UNDER_13, 10, 12, AgeSource.INTERNAL_SELF_DECLARATION);
    }

    @Test
    public void standardRegionTakesTheNewAnswer() throws Exception {
        // In US-TX the same steps end with the new answer of 30.
        server.setLocation("US-TX", true);
        answerInGame(10, BLOCKED);
        BaconWrapper.setDebugForceAgeGating(true);

        assertAssessment(answerInGame(30, DATA), AgeUserStatus.VERIFIED, 30, -1, AgeSource.INTERNAL_SELF_DECLARATION);
    }

    @Test
    public void storeAgeSignalsApiIsAvailableWithThePlayStoreOrAFakeAnswer() throws Exception {
        // With neither the Play Store nor a fake answer, the store API is unavailable.
        assertFalse(BaconWrapper.isStoreAgeSignalsApiAvailable(activity));

        BaconWrapper.setDebugFakeAgeAssessmentConfig(0, 20, -1, false, true, 0, 0, 0, null, null);
        assertTrue(BaconWrapper.isStoreAgeSignalsApiAvailable(activity));

        BaconWrapper.setDebugFakeAgeAssessmentConfig(0, 0, 0, false, false, 0, 0, 0, null, null);
        installPlayStoreWithAge(20, null);
        // The adapter is forgotten so the newly installed Play Store is found.
        forgetStoreAdapter();
        assertTrue(BaconWrapper.isStoreAgeSignalsApiAvailable(activity));
    }

    @Test
    public void assessmentIsCachedUntilTheAgeIsReset() throws Exception {
        server.setLocation("FR", true);
        answerInGame(30, DATA);

        // The second assessment reuses the cached answer without asking again or fetching
        // restrictions again.
        NativeCalls.Call cached = assess(true, DATA);
        assertAssessment(cached, AgeUserStatus.VERIFIED, 30, -1, AgeSource.INTERNAL_SELF_DECLARATION);
        assertTrue(NativeCalls.named(EXTERNALLY).isEmpty());
        assertEquals(1, server.requests(RESTRICTIONS_PATH).size());

        // setDebugAgeToDefault and resetAge each forget the age, and each leads to a new
        // restrictions fetch, three in all.
        BaconWrapper.setDebugAgeToDefault();
        answerInGame(40, DATA);
        BaconSDK.INSTANCE.resetAge();
        assertAssessment(answerInGame(50, DATA), AgeUserStatus.VERIFIED, 50, -1, AgeSource.INTERNAL_SELF_DECLARATION);
        assertEquals(3, server.requests(RESTRICTIONS_PATH).size());
    }

    @Test
    public void forcedAgeGatingAsksWhereTheRegionNeedsNone() throws Exception {
        // Where JP needs no gating, the result is UNKNOWN from the backend and argument 18 is
        // false.
        server.setLocation("JP", false);
        NativeCalls.Call ungated = assess(true, DATA);
        assertAssessment(ungated, AgeUserStatus.UNKNOWN, -1, -1, AgeSource.BACKEND);
        assertEquals(false, ungated.arg(18));

        BaconWrapper.setDebugForceAgeGating(true);
        NativeCalls.Call gated = answerInGame(20, DATA);
        assertAssessment(gated, AgeUserStatus.VERIFIED, 20, -1, AgeSource.INTERNAL_SELF_DECLARATION);
        assertEquals(true, gated.arg(18));
    }

    @Test
    public void forcedCustomAgeUiPassesTheStoreBy() throws Exception {
        installPlayStoreWithAge(20, null);
        // Forcing the custom UI skips the store's answer of 20 and asks the game instead.
        BaconWrapper.setDebugForceCustomAgeUI(true);
        assertAssessment(answerInGame(16, DATA), AgeUserStatus.SUPERVISED, 16, 17, AgeSource.INTERNAL_SELF_DECLARATION);

        BaconWrapper.setDebugAgeToDefault();
        // setForceCustomAgeUI(false) brings back the store answer; setting it true asks the game
        // again.
        BaconWrapper.setForceCustomAgeUI(false);
        assertAssessment(assess(true, DATA), AgeUserStatus.VERIFIED, 20, -1, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);

        BaconWrapper.setDebugAgeToDefault();
        BaconWrapper.setForceCustomAgeUI(true);
        assess(true, EXTERNALLY);
        BaconWrapper.setUserAgeAnswer(16);
        GameLaunch.awaitNative(DATA);
    }

    @Test
    public void fakeAgeAssessmentStandsInForTheStore() throws Exception {
        // The fake config takes the store's place: the result is SUPERVISED from 15 under the
        // store source, with the configured values at arguments 4 to 10.
        BaconWrapper.setDebugFakeAgeAssessmentConfig(1, -1, -1, false, true, 0, 0, 1, "2024-05-01", "fake-install");

        NativeCalls.Call call = assess(true, DATA);

        assertAssessment(call, AgeUserStatus.SUPERVISED, 15, -1, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);
        assertEquals(Arrays.asList(0, 3, 1, "2024-05-01", "fake-install", false, true), call.args.subList(4, 11));

        BaconWrapper.setDebugAgeToDefault();
        // This fake config makes the SDK ask the game instead.
        BaconWrapper.setDebugFakeAgeAssessmentConfig(1, -1, -1, true, true, 0, 0, 0, null, null);
        assess(true, EXTERNALLY);
        BaconWrapper.setUserAgeAnswer(16);
        GameLaunch.awaitNative(DATA);
    }

    @Test
    public void debugFeatureRestrictionsReplaceTheServers() throws Exception {
        // The debug features, ages, second array, region, two numbers and flag reach arguments 11
        // to 17 unchanged, with the numbers as longs.
        BaconWrapper.setDebugFeatureRestrictions(new String[] {"chat", "trade"}, new int[] {13, -1},
                new String[] {"", "2024-01-01"}, "US-UT", 9, 20000, true);

        NativeCalls.Call call = assess(true, DATA);
        assertAssessment(call, AgeUserStatus.UNKNOWN, -1, -1, AgeSource.BACKEND);
        assertArrayEquals(new String[] {"chat", "trade"}, (String[]) call.arg(11));
        assertArrayEquals(new int[] {13, -1}, (int[]) call.arg(12));
        assertArrayEquals(new String[] {"", "2024-01-01"}, (String[]) call.arg(13));
        assertEquals(Arrays.asList("US-UT", 9L, 20000L, true), call.args.subList(14, 18));

        BaconWrapper.setupFeatureRestrictions();
        // The separate restrictions call also gets the debug values, and no request reaches the
        // server.
        BaconWrapper.getFeatureRestrictions();
        assertEquals("US-UT", GameLaunch.awaitNative("onFeatureRestrictionsAvailable").arg(3));
        assertTrue(server.requests(RESTRICTIONS_PATH).isEmpty());

        server.setLocation("FR", false);
        // Nulls and zeros switch the debug restrictions off, so the next assessment fetches them
        // from the server.
        BaconWrapper.setDebugFeatureRestrictions(null, null, null, null, 0, 0, false);
        assertEquals("FR", assess(true, DATA).arg(14));
        assertEquals(1, server.requests(RESTRICTIONS_PATH).size());
    }

    // The rules the jobs rest on.

    @Test
    public void storeRetriesItsTransientErrorsThreeTimes() throws Exception {
        installPlayStoreWithAge(20, null);
        // Three failures of -3 are retried through and the store still answers; four failures of
        // -8 end with the SDK asking the game.
        AgeSignalsManager.setFailures(-3, 3);
        assertAssessment(assess(true, DATA), AgeUserStatus.VERIFIED, 20, -1, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);

        BaconWrapper.setDebugAgeToDefault();
        AgeSignalsManager.setFailures(-8, 4);
        assertAssessment(answerInGame(16, DATA), AgeUserStatus.SUPERVISED, 16, 17, AgeSource.INTERNAL_SELF_DECLARATION);
    }

    @Test
    public void storeFailureFallsBackToTheQuestionOutsideStoreOnlyRegions() throws Exception {
        installPlayStoreWithAge(20, null);
        // One failure of -9 falls back to asking the game, except in BR, where asking is forbidden
        // and the result is UNKNOWN with a recoverable failure.
        AgeSignalsManager.setFailures(-9, 1);
        assertAssessment(answerInGame(16, DATA), AgeUserStatus.SUPERVISED, 16, 17, AgeSource.INTERNAL_SELF_DECLARATION);

        BaconWrapper.setDebugAgeToDefault();
        server.setLocation("BR", true);
        AgeSignalsManager.setFailures(-9, 1);
        assertAssessment(assess(true, DATA), AgeUserStatus.UNKNOWN, -1, -1, AgeSource.GOOGLE_PLAY_AGE_SIGNALS);
        assertEquals(FailureType.AGE_SELF_DECLARATION_FORBIDDEN_IN_REGION.getCode(),
                GameLaunch.awaitNative("onAgeAssessmentRecoverableFailure").arg(0));

        BaconWrapper.setDebugAgeToDefault();
        // Even with the custom UI forced, BR still forbids asking: a recoverable failure follows
        // and no external request is made.
        BaconWrapper.setDebugForceCustomAgeUI(true);
        assess(true, "onAgeAssessmentRecoverableFailure");
        assertTrue(NativeCalls.named(EXTERNALLY).isEmpty());
    }

    @Test
    public void storeMetricsCountUnderThirteenOncePerDay() throws Exception {
        server.setLocation("US", true);
        installPlayStoreWithAge(8, 12);
        assess(false, BLOCKED);

        JSONObject metric = awaitMetrics(1).get(0);
        // The first blocked store answer posts a received-flag event and an under-13 event, tagged
        // with the region and under13=true.
        assertEquals(Arrays.asList("bacon.age_store_flag_received", "bacon.age_store_under13"), eventNames(metric));
        JSONArray tags = metric.getJSONArray("events").getJSONObject(0).getJSONArray("instances").getJSONObject(0)
                .getJSONArray("tags");
        List<String> tagTexts = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            tagTexts.add(tags.getJSONObject(i).getString("tagName") + "=" + tags.getJSONObject(i).getString("tagVal"));
        }
        assertTrue(tagTexts.toString(), tagTexts.containsAll(Arrays.asList("region=US", "under13=true")));

        BaconWrapper.setDebugForceAgeGating(true);
        assess(false, BLOCKED);
        // Waits in real time so that a late metrics post would still be counted.
        Thread.sleep(300);
        assertEquals(1, server.requests(METRICS_PATH).size());

        BaconWrapper.setDebugAgeToDefault();
        installPlayStoreWithAge(20, null);
        assess(false, DATA);
        // A second under-13 answer posts nothing more, while an adult answer posts only the
        // received-flag event.
        assertEquals(Arrays.asList("bacon.age_store_flag_received"), eventNames(awaitMetrics(2).get(1)));
    }

    @Test
    public void cachedAssessmentServesWhenRestrictionsFail() throws Exception {
        server.setLocation("FR", true);
        answerInGame(30, DATA);
        BaconWrapper.setDebugForceAgeGating(true);
        server.answerAll(503, null);

        // With the restrictions request failing, the cached answer is served even though gating is
        // forced; the second fetch was still attempted.
        assertAssessment(assess(true, DATA), AgeUserStatus.VERIFIED, 30, -1, AgeSource.INTERNAL_SELF_DECLARATION);
        assertEquals(2, server.requests(RESTRICTIONS_PATH).size());
    }

    @Test
    public void ageDialogOffersDeclineWhereThePolicyAllowsIt() throws Exception {
        List<AgeAssessment> answers = new ArrayList<>();
        AgeInputDialog dialog = new AgeInputDialog();
        // Under this policy the decline button shows, and declining gives UNKNOWN with no lower
        // age.
        dialog.setPolicy(new AgePolicy(13, 18, 720, Arrays.asList(13, 16, 18), true));
        dialog.setListener(answers::add);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "AgeInputDialog");

        View decline = view(awaitDialog(), R.id.baconAgeDontShareButton);
        assertEquals(View.VISIBLE, decline.getVisibility());
        decline.performClick();

        assertEquals(1, answers.size());
        assertEquals(AgeUserStatus.UNKNOWN, answers.get(0).getStatus());
        assertNull(answers.get(0).getAgeLower());
        assertEquals(AgeSource.INTERNAL_SELF_DECLARATION, answers.get(0).getSource());
    }

    @Test
    public void ageDialogKeepsItsListenerAndPolicyWhenItsActivityIsRecreated() throws Exception {
        List<AgeAssessment> answers = new ArrayList<>();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        AgeInputDialog dialog = new AgeInputDialog();
        // Under this policy a declared 12 is SUPERVISED with an upper age of 15.
        dialog.setPolicy(new AgePolicy(10, 16, 720, Arrays.asList(10, 16), true));
        dialog.setListener(answers::add);
        dialog.show(controller.get().getSupportFragmentManager(), "AgeInputDialog");
        shadowOf(Looper.getMainLooper()).idle();

        // A configuration change such as a new locale builds the activity and its fragments again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity holds a new fragment instance, so it is looked up again by its
        // tag.
        AgeInputDialog shown = (AgeInputDialog) controller.get().getFragmentManager().findFragmentByTag("AgeInputDialog");
        assertTrue(shown.getDialog().isShowing());
        ((SeekBar) view(shown, R.id.baconAgeSeekBar)).setProgress(12);
        view(shown, R.id.baconAgeShareButton).performClick();

        // The listener set before recreation still receives the answer, and the policy still
        // applies.
        assertEquals(1, answers.size());
        assertEquals(AgeUserStatus.SUPERVISED, answers.get(0).getStatus());
        assertEquals(Integer.valueOf(15), answers.get(0).getAgeUpper());
    }

    @Test
    public void anUngatedCacheIsNotReusedOnceTheRegionNeedsGating() throws Exception {
        server.setLocation("JP", false);
        assertAssessment(assess(true, DATA), AgeUserStatus.UNKNOWN, -1, -1, AgeSource.BACKEND);
        // Forty days pass on the main-looper clock before JP starts needing gating; the earlier
        // ungated result is not reused, and the game is asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(40));
        server.setLocation("JP", true);

        assess(true, EXTERNALLY);
        BaconWrapper.setUserAgeAnswer(20);

        NativeCalls.Call call = GameLaunch.awaitNative(DATA);
        assertAssessment(call, AgeUserStatus.VERIFIED, 20, -1, AgeSource.INTERNAL_SELF_DECLARATION);
        assertEquals(true, call.arg(18));
    }
}
