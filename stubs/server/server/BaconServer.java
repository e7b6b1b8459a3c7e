// Stand-in for the privacy backend (the Bacon API): a small HTTP server on 127.0.0.1 with an
// ephemeral port. It serves the requests the SDK's HttpRequestFactory sends, with the JSON its DTOs
// read, keeps the consents, deletion requests and feature restrictions it is given, and records
// every request. A user is the subject of a JWT bearer token, or the token itself.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BaconServer implements AutoCloseable {
    /** A request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        private final Map<String, List<String>> headers;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getQuery();
            this.body = body;
            headers = new HashMap<>(exchange.getRequestHeaders());
        }

        /** The first value of that header, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) return entry.getValue().get(0);
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    private static final long WEEK_SECONDS = 7L * 24 * 60 * 60;
    private static final long MONTH_SECONDS = 30L * 24 * 60 * 60;

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    private String location = "";
    private Boolean ageGating;
    private final JSONArray features = new JSONArray();

    private final List<String> policies = new ArrayList<>();
    private String consentPopup = "unknown";
    private final Map<String, Boolean> regionConsents = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> userConsents = new HashMap<>();
    private final Map<String, JSONObject> deletions = new HashMap<>();
    private JSONObject facebookLdu;
    private double consentCacheTtlDays = 1;
    private final Set<String> refusedAuthorizations = new HashSet<>();

    private int forcedStatus;
    private String forcedBody;

    private BaconServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BaconServer start() throws IOException {
        return new BaconServer();
    }

    /** The endpoint URL to give the SDK. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // region What tests give the server

    /** The location (country or country-subdivision) and age-gating flag it answers with; null leaves the flag out. */
    public synchronized void setLocation(String location, Boolean ageGating) {
        this.location = location;
        this.ageGating = ageGating;
    }

    /** A feature restriction it serves; a null age or date is left out. */
    public synchronized void addFeatureRestriction(String featureId, Integer minimumAge, String accountDateAfter) {
        try {
            features.put(new JSONObject().put("feature_id", featureId).putOpt("minimum_age", minimumAge)
                    .putOpt("account_date_after", accountDateAfter));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The consent rules of the user's region: the policies (gdpr, ccpa, ...), the popup (mc, iab,
     * unknown) and each consent type asked for with whether it is read-only.
     */
    public synchronized void setConsentRegion(String consentPopup, List<String> policies, Map<String, Boolean> consents) {
        this.consentPopup = consentPopup;
        this.policies.clear();
        this.policies.addAll(policies);
        regionConsents.clear();
        regionConsents.putAll(consents);
    }

    /** The Facebook limited data use region it serves with the consents. */
    public synchronized void setFacebookLdu(String countryCode, String subdivisionCode) {
        try {
            facebookLdu = new JSONObject().put("country_code", countryCode).put("subdivision_code", subdivisionCode);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** How many days the SDK may keep the consents it serves (1 until set). */
    public synchronized void setConsentCacheTtl(double days) {
        consentCacheTtlDays = days;
    }

    /** Requests with this bearer token are answered 401, as the backend does with a token it no longer takes. */
    public synchronized void refuseToken(String token) {
        refusedAuthorizations.add("Bearer " + token);
    }

    /** Every request is answered with this status and body (null: none) until cleared with 0. */
    public synchronized void answerAll(int status, String body) {
        forcedStatus = status;
        forcedBody = body;
    }

    // endregion

    // region What tests read

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests to that path so far. */
    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) found.add(request);
        }
        return found;
    }

    /** The user's deletion request as stored, or null. */
    public synchronized JSONObject deletion(String user) {
        return deletions.get(user);
    }

    /** The user's consent of that type as stored, or null. */
    public synchronized JSONObject consent(String user, String consentType) {
        Map<String, JSONObject> consents = userConsents.get(user);
        return consents == null ? null : consents.get(consentType);
    }

    // endregion

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange, body);
        requests.add(request);
        if (forcedStatus != 0) {
            respond(exchange, forcedStatus, forcedBody);
            return;
        }
        if (refusedAuthorizations.contains(request.header("Authorization"))) {
            respond(exchange, 401, null);
            return;
        }
        try {
            String user = user(request);
            String[] parts = request.path.replaceAll("^/+|/+$", "").split("/");
            if (request.path.equals("/v2.1/feature_restrictions/") && request.method.equals("GET")) {
                JSONObject answer = new JSONObject().put("features", features).put("location", location)
                        .putOpt("age_gating", ageGating);
                respond(exchange, 200, answer.toString());
            } else if (request.path.equals("/client_metrics") && request.method.equals("POST")) {
                respond(exchange, 202, null);
            } else if (user == null) {
                respond(exchange, 401, null);
            } else if (request.path.equals("/v2/consents") && request.method.equals("GET")) {
                respond(exchange, 200, consents(user).toString());
            } else if (parts.length == 4 && parts[1].equals("consents") && request.method.equals("POST")) {
                answerConsent(user, parts[2], parts[3], new JSONObject(body));
                respond(exchange, 200, "{}");
            } else if (request.path.equals("/v2/forget") && request.method.equals("GET")) {
                JSONObject deletion = deletions.get(user);
                respond(exchange, 200, (deletion == null ? new JSONObject() : new JSONObject().put("di", deletion)).toString());
            } else if (request.path.equals("/v2/forget") && request.method.equals("POST")) {
                if (deletions.containsKey(user)) {
                    respond(exchange, 400, error("PENDING_ALREADY_STARTED", "A deletion is already scheduled."));
                } else {
                    deletions.put(user, deletion(new JSONObject(body)));
                    respond(exchange, 200, "{}");
                }
            } else if (request.path.equals("/v2/forget/cancel") && request.method.equals("POST")) {
                if (deletions.remove(user) == null) {
                    respond(exchange, 400, error("PENDING_NOT_SCHEDULED", "No deletion is scheduled."));
                } else {
                    respond(exchange, 200, "{}");
                }
            } else {
                respond(exchange, 404, null);
            }
        } catch (JSONException e) {
            respond(exchange, 400, error("INVALID_PAYLOAD", e.getMessage()));
        }
    }

    private JSONObject consents(String user) throws JSONException {
        Map<String, JSONObject> stored = userConsents.computeIfAbsent(user, key -> new LinkedHashMap<>());
        JSONArray consents = new JSONArray();
        for (Map.Entry<String, Boolean> type : regionConsents.entrySet()) {
            JSONObject consent = new JSONObject().put("c", type.getKey()).put("ro", type.getValue());
            JSONObject answer = stored.get(type.getKey());
            if (answer != null && answer.has("s")) {
                consent.put("s", answer.getBoolean("s")).put("client_replied", true);
            } else {
                consent.put("client_replied", false);
            }
            consents.put(consent);
        }
        return new JSONObject().put("country_dp_policies", new JSONArray(policies)).put("consents", consents)
                .putOpt("fb_ldu", facebookLdu).put("cache_ttl", consentCacheTtlDays).put("consent_popup", consentPopup);
    }

    private void answerConsent(String user, String type, String action, JSONObject body) throws JSONException {
        JSONObject consent = userConsents.computeIfAbsent(user, key -> new LinkedHashMap<>())
                .computeIfAbsent(type, key -> new JSONObject());
        consent.put("action", action).put("dev", body.getString("dev"));
        if (action.equals("accept")) consent.put("s", true);
        if (action.equals("revoke")) consent.put("s", false);
        if (action.equals("tcf")) consent.put("tcf", body.getString("tcf"));
    }

    private static JSONObject deletion(JSONObject request) throws JSONException {
        String type = request.getString("deletion_type");
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("st", "Pending").put("t", type).putOpt("age_range", request.optString("age_range", null))
                .put("platform", request.getString("platform"))
                .put("ts", now + (type.equals("UnderAge") ? MONTH_SECONDS : WEEK_SECONDS)).put("ct", now)
                .put("ro", false).put("events", new JSONArray());
    }

    private static String error(String reason, String message) {
        try {
            return new JSONObject().put("error", reason).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The subject of a JWT bearer token, the token itself otherwise; null without one. */
    private static String user(Request request) throws JSONException {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String token = authorization.substring("Bearer ".length());
        String[] parts = token.split("\\.");
        if (parts.length != 3) return token;
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        return new JSONObject(payload).getString("sub");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
