/*
 * Drives BaconWrapper's consent calls the way the engine does and checks both what the engine is
 * told and what the test server receives or stores. Each step clears NativeCalls, makes one
 * wrapper call and waits for the named callback through GameLaunch.awaitNative. Before setup, each
 * test configures the server with a region, a cache time to live, forced status codes or refused
 * tokens. Posts and main-looper dialogs finish asynchronously, so polling helpers wait on the
 * server's request log, its stored consents or the latest AlertDialog. The last tests check retry,
 * drop and ordering rules, one by building a ConsentPostQueue directly from its repositories.
 */
package com.velsavio.baconcppwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.velsavio.GameLaunch;
import com.velsavio.baconandroidsdk.internal.data.repo.CachedDataRepository;
import com.velsavio.baconandroidsdk.internal.data.repo.ConsentDataRepository;
import com.velsavio.baconandroidsdk.internal.data.repo.DeviceIdRepository;
import com.velsavio.baconandroidsdk.internal.data.repo.FileDataRepository;
import com.velsavio.baconandroidsdk.internal.data.dao.SharedPrefsRepo;
import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory;
import com.velsavio.baconandroidsdk.internal.post.ConsentPostQueue;
import com.velsavio.baconandroidsdk.internal.post.RetryBackoff;
import com.velsavio.baconandroidsdk.internal.storage.FileCache;
import com.velsavio.baconandroidsdk.internal.token.TokenProvider;
import com.velsavio.baconandroidsdk.model.Failure.FailureType;
import com.velsavio.baconandroidsdk.model.config.ApiConfig;
import com.velsavio.baconandroidsdk.model.config.CmpType;
import com.velsavio.baconandroidsdk.model.config.HashingAlgorithm;
import com.velsavio.baconandroidsdk.model.config.TokenConfig;
import com.velsavio.baconandroidsdk.model.config.TokenSource;
import com.velsavio.baconandroidsdk.model.consent.Consent;
import com.velsavio.baconandroidsdk.model.consent.ConsentData;
import com.velsavio.baconandroidsdk.model.consent.ConsentFormBehaviourType;
import com.velsavio.baconandroidsdk.model.consent.ConsentPopupType;
import com.velsavio.baconandroidsdk.model.consent.ConsentType;
import com.velsavio.baconandroidsdk.model.consent.RegulationPolicyType;
import com.velsavio.baconandroidsdk.model.consent.UMPDebugGeography;
import com.velsavio.baconandroidsdk.model.consent.UserConsent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import engine.NativeCalls;
import server.BaconServer;

/** Consent, called as the engine calls BaconWrapper, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaconConsentTest extends BaconGame {
    /**
     * Integer codes are used here because these are the values the engine passes across the native
     * boundary.
     */
    private static final int EXTERNAL = TokenSource.EXTERNAL.getCode();
    private static final int PP = ConsentType.PrivacyPolicy.getCode();
    private static final int TA = ConsentType.TargetedAds.getCode();
    /**
     * Consents are fetched from CONSENTS, and each answer is posted to a path under it that ends
     * in the action the server stores (accept, revoke or implicit_accept).
     */
    private static final String CONSENTS = "/v2/consents";
    private static final String TA_ACCEPT = "/v2/consents/TargetedAds/accept";
    private static final String TA_REVOKE = "/v2/consents/TargetedAds/revoke";
    private static final String PP_IMPLICIT = "/v2/consents/PrivacyPolicy/implicit_accept";


    /**
     * This works like Runnable but may throw checked exceptions, so a lambda can call wrapper
     * methods that declare them.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step and waits for the engine stand-in to get that callback. */
    private static NativeCalls.Call await(String callback, Step step) throws Exception {
        // Clearing first keeps awaitNative from matching a callback with the same name that an
        // earlier step left behind.
        NativeCalls.clear();
        step.run();
        return GameLaunch.awaitNative(callback);
    }

    private NativeCalls.Call setupWithOfflineToken(String user) throws Exception {
        return await("onSetupSuccess", () -> BaconWrapper.setupConsent(activity, user,
                TokenSource.AUTO_GENERATED.getCode(), null, "offline-key", "soccer-stars", 946_684_800L, 3600L,
                HashingAlgorithm.HmacSHA384.getCode(), server.url(), null, null, null, CmpType.UMP.getCode(), false));
    }

    /**
     * The token source is external, so every generator argument is null. The caller names the
     * callback it expects, which lets the same helper test both success and failure.
     */
    private NativeCalls.Call setup(String user, String token, String endpointUrl, String callback) throws Exception {
        return await(callback, () -> BaconWrapper.setupConsent(activity, user, EXTERNAL, token, null, null, null, null,
                null, endpointUrl, null, null, null, CmpType.UMP.getCode(), false));
    }

    /** A region where the game shows its own popup for targeted ads, set up for the token's player. */
    private void setupPopupRegion(String token) throws Exception {
        // Waiting for the PrivacyPolicy implicit_accept post means setup's own post has landed
        // before a test changes the server's answers or counts posts.
        server.setConsentRegion("mc", List.of("gdpr"), Map.of("TargetedAds", false));
        setup("player", token, server.url(), "onSetupSuccess");
        awaitRequests(PP_IMPLICIT, 1);
    }

    /** The player answers the game's own targeted ads popup, opened to change the consent. */
    private NativeCalls.Call answerThroughGamePopup(boolean answer) throws Exception {
        // In a popup region, manageConsentForm hands the form to the game and reports only the
        // type. setUserAnswer then completes that same form.
        assertEquals(TA, await("onManageConsentFormExternally", () -> BaconWrapper.manageConsentForm(TA, activity)).arg(0));
        return await("onManageConsentFormSuccess", () -> BaconWrapper.setUserAnswer(TA, answer));
    }

    private List<BaconServer.Request> awaitRequests(String path, int count) throws InterruptedException {
        // The loop polls up to 1000 times at 10 ms, about ten seconds in all. It returns every
        // request to the path once there are at least count of them.
        for (int step = 0; step < 1000; step++) {
            List<BaconServer.Request> requests = server.requests(path);
            if (requests.size() >= count) return requests;
            Thread.sleep(10);
        }
        throw new AssertionError("not " + count + " requests to " + path + "; got " + server.requests());
    }

    private JSONObject awaitConsent(String user, String type) throws InterruptedException {
        for (int step = 0; step < 1000; step++) {
            JSONObject consent = server.consent(user, type);
            // A stored consent without "action" has not yet received a post, so the loop keeps
            // waiting.
            if (consent != null && consent.has("action")) return consent;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type + " consent of " + user + "; got " + server.requests());
    }

    private List<String> consentPosts() {
        List<String> paths = new ArrayList<>();
        for (BaconServer.Request request : server.requests()) {
            // Only TargetedAds posts are kept, in the server's arrival order, so tests can assert
            // the exact sequence of actions.
            if (request.method.equals("POST") && request.path.startsWith(CONSENTS + "/TargetedAds/")) paths.add(request.path);
        }
        return paths;
    }

    /** The seven entries native code reads for a consent. */
    private static Integer[] consent(ConsentType type, ConsentPopupType popup, RegulationPolicyType regulation,
            ConsentFormBehaviourType behaviour, UserConsent userConsent, boolean granted, boolean readOnly) {
        // The order is type, popup, regulation, behaviour, user consent, granted, read-only.
        // userConsentOf reads index 4, and one test reads granted at index 5.
        return new Integer[] {type.getCode(), popup.getCode(), regulation.getCode(), behaviour.getCode(),
                userConsent.getCode(), granted ? 1 : 0, readOnly ? 1 : 0};
    }

    private static int userConsentOf(Object consent) {
        return ((Integer[]) consent)[4];
    }

    private static Map<String, Integer> consentMode(boolean granted) {
        // All four consent-mode signals take the same value: 1 when granted and 0 otherwise.
        int value = granted ? 1 : 0;
        return Map.of("analyticsStorage", value, "adStorage", value, "adUserData", value, "adPersonalization", value);
    }

    private static AlertDialog awaitForm(AlertDialog previous) throws InterruptedException {
        for (int step = 0; step < 1000; step++) {
            // Idling the main looper in 10 ms steps lets the posted dialog appear. Robolectric's
            // clock advances with each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog keeps returning the last dialog, so the previous one is
            // excluded to wait for the next form.
            if (dialog != null && dialog != previous && dialog.isShowing()) return dialog;
            Thread.sleep(5);
        }
        throw new AssertionError("no consent form shown");
    }

    @Test
    public void setupWithUserTokenReportsTheServersConsents() throws Exception {
        // A false value in the map gives EXPLICIT_ASK and REQUIRED_PRESENTING. A true value gives
        // ALWAYS_YES, implicitly given, granted and read-only, as the assertions below show.
        server.setConsentRegion("mc", List.of("gdpr"), Map.of("TargetedAds", false, "PrivacyPolicy", true));
        server.setFacebookLdu("US", "US-CA");

        NativeCalls.Call call = setup("player", "user-token", server.url(), "onSetupSuccess");

        assertArrayEquals(consent(ConsentType.TargetedAds, ConsentPopupType.Mc, RegulationPolicyType.GDPR,
                ConsentFormBehaviourType.EXPLICIT_ASK, UserConsent.REQUIRED_PRESENTING, false, false), (Integer[]) call.arg(0));
        // Arg 1 carries the consent mode, and here every signal is 0 because TargetedAds is not
        // yet granted.
        assertEquals(consentMode(false), call.arg(1));
        assertEquals("", call.arg(2));
        assertArrayEquals(consent(ConsentType.PrivacyPolicy, ConsentPopupType.Mc, RegulationPolicyType.GDPR,
                ConsentFormBehaviourType.ALWAYS_YES, UserConsent.BOOL_IMPLICITLY_GIVEN, true, true), (Integer[]) call.arg(3));
        assertEquals("US", call.arg(4));
        assertEquals("US-CA", call.arg(5));
        assertEquals(1L, call.arg(6));
        // Arg 7 is the current day counted from the epoch: Robolectric's milliseconds divided by
        // 86 400 000.
        assertEquals(ShadowSystem.currentTimeMillis() / 86_400_000L, call.arg(7));
        assertEquals("Bearer user-token", server.requests(CONSENTS).get(0).header("Authorization"));
        // Setup also posts the implicit PrivacyPolicy answer, stored under the token.
        assertEquals("implicit_accept", awaitConsent("user-token", "PrivacyPolicy").getString("action"));
    }

    @Test
    public void setupWithOfflineTokenConfigSignsAJwtForThePlayer() throws Exception {
        NativeCalls.Call call = setupWithOfflineToken("player");

        // No consent is asked for in the stand-in's default region: both are implicitly given.
        assertEquals(UserConsent.BOOL_IMPLICITLY_GIVEN.getCode(), userConsentOf(call.arg(0)));
        // The "Bearer " prefix is removed, and the rest is split into header, claims and
        // signature.
        String[] jwt = server.requests(CONSENTS).get(0).header("Authorization").substring("Bearer ".length()).split("\\.");
        // The header is read with the basic decoder and the claims with the URL decoder.
        assertEquals("{\"alg\":\"HS384\"}", new String(Base64.getDecoder().decode(jwt[0]), StandardCharsets.UTF_8));
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
        assertEquals("player", claims.getString("sub"));
        assertEquals("soccer-stars", claims.getString("iss"));
        assertEquals("client", claims.getString("aud"));
        assertEquals(946_684_800L, claims.getLong("dob"));
        // The lifetime shows as exp minus iat, so the check holds whatever the clock reads.
        assertEquals(3600L, claims.getLong("exp") - claims.getLong("iat"));
        Mac mac = Mac.getInstance("HmacSHA384");
        mac.init(new SecretKeySpec("offline-key".getBytes(StandardCharsets.UTF_8), "HmacSHA384"));
        // Recomputing HMAC-SHA384 over "header.claims" with the same key must give the unpadded
        // base64url signature that was sent.
        byte[] signature = mac.doFinal((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(signature), jwt[2]);
    }

    @Test
    public void setupFailsOnAnIncompleteConfig() throws Exception {
        // Each call changes one field from a valid config, so each failure code belongs to exactly
        // that field.
        NativeCalls.Call noUser = setup("", "user-token", server.url(), "onSetupFailure");
        assertEquals(FailureType.CONFIG_USER_ID_EMPTY.getCode(), noUser.arg(0));

        NativeCalls.Call noToken = setup("player", null, server.url(), "onSetupFailure");
        assertEquals(FailureType.CONFIG_TOKEN_MISSING.getCode(), noToken.arg(0));

        NativeCalls.Call noEndpoint = setup("player", "user-token", "", "onSetupFailure");
        assertEquals(FailureType.CONFIG_ENDPOINT_URL_EMPTY.getCode(), noEndpoint.arg(0));
        assertEquals(FailureType.CONFIG_ENDPOINT_URL_EMPTY.getMessage(), noEndpoint.arg(1));

        // Config errors are caught before any request is made.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void setupFailsOnUnusableServerAnswers() throws Exception {
        // Status 500 on every path maps to HTTP_RESPONSE_SERVER_ERROR.
        server.answerAll(500, null);
        NativeCalls.Call serverError = setup("player", "user-token", server.url(), "onSetupFailure");
        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getCode(), serverError.arg(0));

        // A 200 answer whose consents list is empty is still reported as a deserialization
        // failure.
        server.answerAll(200, "{\"consents\":[],\"cache_ttl\":1}");
        NativeCalls.Call unreadable = setup("player", "user-token", server.url(), "onSetupFailure");
        assertEquals(FailureType.HTTP_RESPONSE_DESERIALIZATION_ERROR.getCode(), unreadable.arg(0));
    }

    @Test
    public void gamePopupShownIfRequiredTakesTheAnswer() throws Exception {
        setupPopupRegion("user-token");

        // The popup type is Mc, so the SDK asks the game to show its own form instead of opening
        // one.
        NativeCalls.Call popup = await("onShowConsentFormIfRequiredExternally",
                () -> BaconWrapper.showConsentFormIfRequired(TA, activity));
        assertEquals(TA, popup.arg(0));
        NativeCalls.Call shown = await("onShowConsentFormIfRequiredSuccess", () -> BaconWrapper.setUserAnswer(TA, true));

        // The player's yes turns REQUIRED_PRESENTING into BOOL_GIVEN with granted set to 1.
        Integer[] given = consent(ConsentType.TargetedAds, ConsentPopupType.Mc, RegulationPolicyType.GDPR,
                ConsentFormBehaviourType.EXPLICIT_ASK, UserConsent.BOOL_GIVEN, true, false);
        assertEquals(TA, shown.arg(0));
        assertArrayEquals(given, (Integer[]) shown.arg(1));
        assertEquals(consentMode(true), shown.arg(2));
        JSONObject stored = awaitConsent("user-token", "TargetedAds");
        assertEquals("accept", stored.getString("action"));
        // The post carries a non-empty device id under "dev".
        assertFalse(stored.getString("dev").isEmpty());
        // consentData now reports the cached answer without another form.
        assertArrayEquals(given, (Integer[]) await("onConsentDataSuccess", BaconWrapper::consentData).arg(0));
    }

    @Test
    public void gamePopupToManageTheConsentChangesIt() throws Exception {
        setupPopupRegion("user-token");

        // A no through the manage flow is stored as BOOL_DENIED and posted as revoke.
        NativeCalls.Call managed = answerThroughGamePopup(false);

        assertEquals(TA, managed.arg(0));
        assertArrayEquals(consent(ConsentType.TargetedAds, ConsentPopupType.Mc, RegulationPolicyType.GDPR,
                ConsentFormBehaviourType.EXPLICIT_ASK, UserConsent.BOOL_DENIED, false, false), (Integer[]) managed.arg(1));
        assertEquals("revoke", awaitConsent("user-token", "TargetedAds").getString("action"));
    }

    @Test
    public void privacyPolicyTheServerListsIsGivenAndCannotBeChanged() throws Exception {
        server.setConsentRegion("mc", List.of("gdpr"), Map.of("PrivacyPolicy", true));
        setup("player", "user-token", server.url(), "onSetupSuccess");

        // A consent given implicitly needs no form, so the success callback comes straight away.
        NativeCalls.Call shown = await("onShowConsentFormIfRequiredSuccess",
                () -> BaconWrapper.showConsentFormIfRequired(PP, activity));
        assertEquals(PP, shown.arg(0));
        assertEquals(UserConsent.BOOL_IMPLICITLY_GIVEN.getCode(), userConsentOf(shown.arg(4)));
        NativeCalls.Call managed = await("onManageConsentFormFailure", () -> BaconWrapper.manageConsentForm(PP, activity));
        // The failure code sits at arg 9 of this callback.
        assertEquals(FailureType.CONSENT_CANNOT_BE_CHANGED.getCode(), managed.arg(9));
        NativeCalls.Call answered = await("onSetUserAnswerFailure", () -> BaconWrapper.setUserAnswer(PP, false));
        assertEquals(FailureType.CONSENT_CANNOT_BE_CHANGED.getCode(), answered.arg(0));
    }

    @Test
    public void consentsTheServerDoesNotAskForNeedNoFormAndTakeNoAnswer() throws Exception {
        // No region is set, so the server asks for neither consent and both come back implicitly
        // given.
        setup("player", "user-token", server.url(), "onSetupSuccess");

        for (int type : new int[] {PP, TA}) {
            assertEquals(type, await("onShowConsentFormIfRequiredSuccess",
                    () -> BaconWrapper.showConsentFormIfRequired(type, activity)).arg(0));
            NativeCalls.Call managed = await("onManageConsentFormFailure", () -> BaconWrapper.manageConsentForm(type, activity));
            assertEquals(FailureType.CONSENT_CANNOT_BE_CHANGED.getCode(), managed.arg(9));
        }
        NativeCalls.Call answered = await("onSetUserAnswerFailure", () -> BaconWrapper.setUserAnswer(TA, false));
        assertEquals(FailureType.CONSENT_CANNOT_BE_CHANGED.getCode(), answered.arg(0));
    }

    @Test
    public void umpFormGivesTheConsentAsATcfString() throws Exception {
        // The debug geography has to be set before setup so that the UMP consent request uses it.
        BaconWrapper.setTestDeviceGeography(activity, UMPDebugGeography.EEA.getUmpValue());
        // The region "iab" gives popup type Iab, so the consent goes through the UMP form instead
        // of the game's popup.
        server.setConsentRegion("iab", List.of("gdpr"), Map.of("TargetedAds", false));
        NativeCalls.Call setup = setup("player", "user-token", server.url(), "onSetupSuccess");
        assertArrayEquals(consent(ConsentType.TargetedAds, ConsentPopupType.Iab, RegulationPolicyType.GDPR,
                ConsentFormBehaviourType.EXPLICIT_ASK, UserConsent.REQUIRED_PRESENTING, false, false), (Integer[]) setup.arg(0));

        NativeCalls.clear();
        BaconWrapper.showConsentFormIfRequired(TA, activity);
        // The UMP form appears as an AlertDialog, and its positive button gives consent.
        AlertDialog form = awaitForm(null);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NativeCalls.Call shown = GameLaunch.awaitNative("onShowConsentFormIfRequiredSuccess");
        assertArrayEquals(consent(ConsentType.TargetedAds, ConsentPopupType.Iab, RegulationPolicyType.GDPR,
                ConsentFormBehaviourType.EXPLICIT_ASK, UserConsent.TCF, true, false), (Integer[]) shown.arg(1));
        assertEquals(consentMode(true), shown.arg(2));
        // The TCF string reaches the engine at arg 3 and is also posted under "tcf".
        assertEquals("stand-in-tcf.11111111111", shown.arg(3));
        assertEquals("stand-in-tcf.11111111111", awaitConsent("user-token", "TargetedAds").getString("tcf"));

        NativeCalls.clear();
        BaconWrapper.manageConsentForm(TA, activity);
        // The earlier form is passed so that the wait only ends when a new dialog shows.
        awaitForm(form).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        NativeCalls.Call managed = GameLaunch.awaitNative("onManageConsentFormSuccess");
        // Index 5 is the granted flag, which is 0 after the negative button.
        assertEquals(0, (int) ((Integer[]) managed.arg(1))[5]);
        assertEquals(consentMode(false), managed.arg(2));
        assertEquals("stand-in-tcf.00000000000", managed.arg(3));

        // Once the consent comes from UMP, a direct answer is refused.
        NativeCalls.Call answered = await("onSetUserAnswerFailure", () -> BaconWrapper.setUserAnswer(TA, true));
        assertEquals(FailureType.CONSENT_CANNOT_BE_CHANGED.getCode(), answered.arg(0));
    }

    @Test
    public void testDeviceSettingsReachUmp() throws Exception {
        BaconWrapper.setTestDeviceAdvertisingIdentifiers(activity, new String[] {"hashed-test-device"});
        // Both debug settings are stored before setup so that UMP receives them in its request.
        BaconWrapper.setTestDeviceGeography(activity, UMPDebugGeography.NOT_EEA.getUmpValue());
        server.setConsentRegion("iab", List.of("gdpr"), Map.of("TargetedAds", false));

        NativeCalls.Call setup = setup("player", "user-token", server.url(), "onSetupSuccess");

        // This is read from the ConsentInformation class in the test classpath, which records the
        // last update request.
        ConsentDebugSettings asked = ConsentInformation.lastUpdate().consentDebugSettings;
        assertEquals(UMPDebugGeography.NOT_EEA.getUmpValue(), asked.debugGeography);
        assertTrue(asked.testDeviceHashedIds.contains("hashed-test-device"));
        // With NOT_EEA geography, TargetedAds comes back implicitly given even though the region
        // asks for it.
        assertEquals(UserConsent.BOOL_IMPLICITLY_GIVEN.getCode(), userConsentOf(setup.arg(0)));
    }

    @Test
    public void secondSetupWithinTheCacheTimeToLiveAnswersFromTheCache() throws Exception {
        setupPopupRegion("user-token");
        answerThroughGamePopup(true);
        awaitConsent("user-token", "TargetedAds");
        // The server now asks for nothing. A second fetch would therefore change the result, which
        // the assertions below would catch.
        server.setConsentRegion("unknown", List.of(), Map.of());

        NativeCalls.Call again = setup("player", "user-token", server.url(), "onSetupSuccess");

        assertEquals(UserConsent.BOOL_GIVEN.getCode(), userConsentOf(again.arg(0)));
        // Only the first setup reached CONSENTS, so the BOOL_GIVEN answer came from the cache.
        assertEquals(1, server.requests(CONSENTS).size());
    }

    // The rules the consent jobs rest on.

    @Test
    public void consentsAreFetchedAgainOnceTheCacheTimeToLiveIsOver() throws Exception {
        // The test expects a time to live of 0.5 to be over by the second setup, so each setup
        // fetches again.
        server.setConsentCacheTtl(0.5);
        setup("player", "user-token", server.url(), "onSetupSuccess");
        setup("player", "user-token", server.url(), "onSetupSuccess");

        assertEquals(2, server.requests(CONSENTS).size());
    }

    @Test
    public void answerIsSentAgainAfterAServerError() throws Exception {
        setupPopupRegion("user-token");
        // Every request now gets 503, so the first accept post fails and stays queued.
        server.answerAll(503, null);

        answerThroughGamePopup(true);
        awaitRequests(TA_ACCEPT, 1);
        // Status 0 returns the server to its normal answers, and the queued accept is sent again.
        server.answerAll(0, null);

        awaitRequests(TA_ACCEPT, 2);
        assertTrue(awaitConsent("user-token", "TargetedAds").getBoolean("s"));
    }

    @Test
    public void answerTheServerRefusesIsDroppedAndTheNextOneSent() throws Exception {
        setupPopupRegion("user-token");
        // Status 400 means the server refuses the answer. consentPosts below shows that the answer
        // is not retried.
        server.answerAll(400, null);
        answerThroughGamePopup(true);
        awaitRequests(TA_ACCEPT, 1);
        server.answerAll(0, null);

        answerThroughGamePopup(false);

        awaitRequests(TA_REVOKE, 1);
        // The refused accept appears once and the later revoke follows it, so the queue moved past
        // the refused post.
        assertEquals(List.of(TA_ACCEPT, TA_REVOKE), consentPosts());
    }

    @Test
    public void answerRefusedForItsTokenIsSentWithTheNextSessionsToken() throws Exception {
        setupPopupRegion("old-token");
        server.refuseToken("old-token");
        answerThroughGamePopup(true);
        // The answer stays queued: it is sent again with the same token after a second.
        for (BaconServer.Request refused : awaitRequests(TA_ACCEPT, 2)) {
            assertEquals("Bearer old-token", refused.header("Authorization"));
        }

        // The new setup gives the queue a new token, and the queued answer is then stored under
        // it.
        setup("player", "new-token", server.url(), "onSetupSuccess");

        assertTrue(awaitConsent("new-token", "TargetedAds").getBoolean("s"));
    }

    @Test
    public void answerRefusedForAnExpiredOfflineTokenIsSentAgainWithANewOne() throws Exception {
        server.setConsentRegion("mc", List.of("gdpr"), Map.of("TargetedAds", false));
        setupWithOfflineToken("player");
        String first = awaitRequests(PP_IMPLICIT, 1).get(0).header("Authorization");
        // Idling two hours moves Robolectric's clock past the 3600 s lifetime, so the first token
        // has expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        server.refuseToken(first.substring("Bearer ".length()));

        answerThroughGamePopup(true);

        assertTrue(awaitConsent("player", "TargetedAds").getBoolean("s"));
        List<BaconServer.Request> sent = server.requests(TA_ACCEPT);
        assertEquals(first, sent.get(0).header("Authorization"));
        // The first post used the expired token, and a later post used a newly signed one.
        assertNotEquals(first, sent.get(sent.size() - 1).header("Authorization"));
    }

    @Test
    public void offlineTokenIsReusedUntilItExpiresThenReplaced() throws Exception {
        // A time to live of 0 makes every setup fetch, so each fetch shows which token it carried.
        server.setConsentCacheTtl(0);
        setupWithOfflineToken("player");
        // The consents of the first setup are sent with the first token before the clock moves on.
        awaitRequests(PP_IMPLICIT, 1);
        awaitRequests(CONSENTS + "/TargetedAds/implicit_accept", 1);
        // After two hours the token has expired, so the next setup signs a new one. One minute
        // later the same token is still valid and is reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        setupWithOfflineToken("player");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        setupWithOfflineToken("player");

        List<BaconServer.Request> fetches = server.requests(CONSENTS);
        assertNotEquals(fetches.get(0).header("Authorization"), fetches.get(1).header("Authorization"));
        assertEquals(fetches.get(1).header("Authorization"), fetches.get(2).header("Authorization"));
    }

    @Test
    public void answersQueuedBehindOneInFlightReachTheServerInTheOrderGiven() throws Exception {
        // The queue is built from the same repository types the SDK uses, over the activity's
        // cache dir and prefs, with an external token and the server's URL.
        FileCache files = new FileCache(activity.getCacheDir());
        SharedPrefsRepo prefs = new SharedPrefsRepo();
        prefs.loadPrefs(activity);
        ConsentPostQueue queue = new ConsentPostQueue("player", new ConsentDataRepository("player", files),
                new DeviceIdRepository(prefs), new CachedDataRepository(files),
                new TokenProvider("player", new TokenConfig(TokenSource.EXTERNAL, "user-token", null),
                        new FileDataRepository(files)),
                new HttpRequestFactory("player", new ApiConfig(server.url(), null, null, null)), RetryBackoff::new);
        // start is called before any answer is given. RetryBackoff::new is the factory the queue
        // uses for its retry delays.
        queue.start();
        server.answerAll(503, null);

        // The first answer is in flight (refused, it is sent again a second later) while two more are given.
        queue.setConsent(ConsentType.TargetedAds, answer(UserConsent.BOOL_GIVEN));
        awaitRequests(TA_ACCEPT, 1);
        queue.setConsent(ConsentType.TargetedAds, answer(UserConsent.BOOL_DENIED));
        queue.setConsent(ConsentType.TargetedAds, answer(UserConsent.BOOL_GIVEN));
        server.answerAll(0, null);

        awaitRequests(TA_ACCEPT, 3);
        // The expected order is the first accept, its retry, then the revoke and the final accept,
        // so the last answer given is the one stored.
        assertEquals(List.of(TA_ACCEPT, TA_ACCEPT, TA_REVOKE, TA_ACCEPT), consentPosts());
        assertTrue(server.consent("user-token", "TargetedAds").getBoolean("s"));
    }

    private static ConsentData answer(UserConsent userConsent) {
        // The answer holds a single TargetedAds consent. BOOL_GIVEN is posted as accept and
        // BOOL_DENIED as revoke.
        return new ConsentData(Map.of(ConsentType.TargetedAds, new Consent(ConsentType.TargetedAds, ConsentPopupType.Mc,
                RegulationPolicyType.GDPR, ConsentFormBehaviourType.EXPLICIT_ASK, userConsent)));
    }
}
