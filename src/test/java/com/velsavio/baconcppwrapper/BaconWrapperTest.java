package com.velsavio.baconcppwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.velsavio.GameLaunch;
import com.velsavio.baconandroidsdk.BaconSDK;
import com.velsavio.baconandroidsdk.model.Failure.FailureType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import engine.NativeCalls;
import server.BaconServer;

/** The privacy SDK's set-up and feature restrictions, called as the engine calls BaconWrapper. */
@RunWith(RobolectricTestRunner.class)
public class BaconWrapperTest extends BaconGame {
    /**
     * Path the restriction request is expected to hit; used to count and inspect the backend's
     * recorded requests.
     */
    private static final String RESTRICTIONS_PATH = "/v2.1/feature_restrictions/";


    @After
    public void tearDown() {
        BaconWrapper.setDebugNetworkOrigin(null, null);
        BaconWrapper.setLoggingDebug(false);
    }

    /**
     * Clearing the recorded native calls first means the awaited callback can only come from this
     * request, which lets unusableAnswersFail fetch twice in one test. The setup call comes before
     * the get call, as the engine makes them.
     */
    private NativeCalls.Call fetchRestrictions(String endpointUrl, String result) throws InterruptedException {
        NativeCalls.clear();
        BaconWrapper.setApiConfig(activity, endpointUrl, null, null, null);
        BaconWrapper.setupFeatureRestrictions();
        BaconWrapper.getFeatureRestrictions();
        return GameLaunch.awaitNative(result);
    }

    @Test
    public void featureRestrictionsAreTheServers() throws Exception {
        server.setLocation("US-UT", false);
        server.addFeatureRestriction("chat", 13, "2024-01-01");
        server.addFeatureRestriction("trade", null, null);

        // The trailing slash differs from the bare URL used elsewhere;
        // debugNetworkOriginReachesTheServer shows the bare form reaching the same path too.
        NativeCalls.Call call = fetchRestrictions(server.url() + "/", "onFeatureRestrictionsAvailable");

        assertArrayEquals(new String[] {"chat", "trade"}, (String[]) call.arg(0));
        // A restriction sent without an age arrives as -1 and one without a date as an empty
        // string, so the three arrays stay aligned index by index with the feature ids.
        assertArrayEquals(new int[] {13, -1}, (int[]) call.arg(1));
        assertArrayEquals(new String[] {"2024-01-01", ""}, (String[]) call.arg(2));
        assertEquals("US-UT", call.arg(3));
        // Setup plus get produce exactly one request to the restrictions path.
        assertEquals(1, server.requests(RESTRICTIONS_PATH).size());
    }

    @Test
    public void featureRestrictionsFailWithoutEndpoint() throws Exception {
        // An empty endpoint fails before any network call: the failure code is the request-failed
        // one, but the message is the config one.
        NativeCalls.Call call = fetchRestrictions("", "onFeatureRestrictionsFailed");

        assertEquals(FailureType.AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED.getCode(), call.arg(0));
        assertEquals(FailureType.CONFIG_ENDPOINT_URL_EMPTY.getMessage(), call.arg(1));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void featureRestrictionsFailOnServerError() throws Exception {
        // Every request gets a 503 with no body, which must map to the server-error message.
        server.answerAll(503, null);

        NativeCalls.Call call = fetchRestrictions(server.url(), "onFeatureRestrictionsFailed");

        assertEquals(FailureType.AGE_FEATURE_RESTRICTIONS_REQUEST_FAILED.getCode(), call.arg(0));
        assertEquals(FailureType.HTTP_RESPONSE_SERVER_ERROR.getMessage(), call.arg(1));
    }

    @Test
    public void debugNetworkOriginReachesTheServer() throws Exception {
        assertTrue(BaconWrapper.setDebugNetworkOrigin("203.0.113.7", "203.0.113.7:4711"));

        fetchRestrictions(server.url(), "onFeatureRestrictionsAvailable");

        BaconServer.Request request = server.requests(RESTRICTIONS_PATH).get(0);
        assertEquals("203.0.113.7", request.header("X-Forwarded-For"));
        assertEquals("203.0.113.7:4711", request.header("CloudFront-Viewer-Address"));
    }

    @Test
    public void loggingDebugSwitchesTheSdkLog() {
        BaconWrapper.setLoggingDebug(true);
        assertTrue(sdkLog().contains("Enabling debug logs finished."));

        BaconWrapper.setLoggingDebug(false);
        // Clearing and then making a call that would log means an empty log proves debug logging
        // is off, not merely that nothing ran.
        ShadowLog.clear();
        BaconWrapper.setDebugNetworkOrigin(null, null);
        assertEquals("", sdkLog());
    }

    @Test
    public void resetIsRefusedOutsideDebugBuilds() {
        // Debug logging must be on for the refusal message to reach the log.
        BaconWrapper.setLoggingDebug(true);

        assertFalse(BaconSDK.INSTANCE.reset(activity));
        assertTrue(sdkLog().contains("Unexpected API call 'reset'"));
    }

    // The rules the feature restrictions rest on.

    @Test
    public void featureListTakesEveryKeySpellingAndDropsItemsWithoutId() throws Exception {
        // The three items cover the parser's rules: short keys with the age as a string, a nested
        // feature id with the long age key, and an item with only an age, which is dropped because
        // it has no id.
        server.answerAll(200, "{\"features\":[{\"f\":\"chat\",\"a\":\"13\",\"d\":\"2024-01-01\"},"
                + "{\"feature\":{\"id\":\"voice\"},\"age\":16},{\"a\":18}],\"location\":\"BR\",\"version\":2}");

        NativeCalls.Call call = fetchRestrictions(server.url(), "onFeatureRestrictionsAvailable");

        assertArrayEquals(new String[] {"chat", "voice"}, (String[]) call.arg(0));
        assertArrayEquals(new int[] {13, 16}, (int[]) call.arg(1));
        assertArrayEquals(new String[] {"2024-01-01", ""}, (String[]) call.arg(2));
        assertEquals("BR", call.arg(3));
    }

    @Test
    public void unusableAnswersFail() throws Exception {
        // A 200 with no body is an empty response; a body with no feature list is a
        // deserialization error.
        server.answerAll(200, null);
        NativeCalls.Call empty = fetchRestrictions(server.url(), "onFeatureRestrictionsFailed");
        assertEquals(FailureType.AGE_FEATURE_RESTRICTIONS_EMPTY_RESPONSE.getCode(), empty.arg(0));

        server.answerAll(200, "{\"location\":\"BR\"}");
        NativeCalls.Call unreadable = fetchRestrictions(server.url(), "onFeatureRestrictionsFailed");
        assertEquals(FailureType.AGE_FEATURE_RESTRICTIONS_DESERIALIZATION_ERROR.getCode(), unreadable.arg(0));
    }

    /**
     * Joins the messages logged under the SDK's tag, one per line, in the order logged.
     */
    private static String sdkLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaconSDK")) log.append(item.msg).append('\n');
        return log.toString();
    }
}
