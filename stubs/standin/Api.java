package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's API host: the routes under /v3/{package}/ (see the app's API classes in
 * app/user). A route takes one call and answers its "data" object, or refuses with an errno and
 * its message; the answer goes out in the envelope HttpRequestTask.parseResponse reads (errno,
 * error, data, authorizeToken, serverTimeMs). Routes that need an account refuse a call without a
 * valid token with errno 100002 (login needed).
 * <p>
 * The routes are kept one file for each of the app's API classes (AccountRoutes, ...), each
 * registering its own here.
 */
public final class Api {

    /** Errno of a call that needs an account and has none. */
    public static final int NEED_LOGIN = 100002;
    /** Errno of a call whose field is missing, empty or names nothing the stand-in knows. */
    public static final int BAD_PARAM = 100010;

    /** One route: the data of its answer, or a Refusal. */
    public interface Route {
        JSONObject answer(Call call) throws JSONException;
    }

    /** A refusal the real server would give: its errno and its message. */
    public static final class Refusal extends RuntimeException {
        public final int errno;

        public Refusal(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    /** One call of a route: its method, parameters, the device and the account it came from. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final StandInServer.Received request;
        /** The account of the call's token; null when it sent none or one no account holds. */
        public final Accounts.Account account;
        /** The device id the app sends with every call (its cli-uniqid header). */
        public final String device;
        String token;

        Call(String method, String path, Map<String, String> params, StandInServer.Received request,
             Accounts.Account account) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.request = request;
            this.account = account;
            this.device = request.header("cli-uniqid");
        }

        /** A parameter's value, or "" when it was not sent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A parameter that must be sent and not be blank, else the call is refused. */
        public String required(String name) {
            String value = param(name).trim();
            if (value.isEmpty()) {
                throw new Refusal(BAD_PARAM, name + " is empty");
            }
            return value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The call's account; a call without one is refused with NEED_LOGIN. */
        public Accounts.Account user() {
            if (account == null) {
                throw new Refusal(NEED_LOGIN, "please log in");
            }
            return account;
        }

        /** Hands the app this token with the answer (a login). */
        public void grant(String token) {
            this.token = token;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsAccount = new HashMap<>();
    final Accounts accounts = new Accounts();
    final JSONObject data;
    /** The data file's folder (the font files under fonts/). */
    java.io.File folder;
    /** The MQTT broker user/me names; null when none was started. */
    MqttBroker broker;

    Api(JSONObject data) {
        this.data = data;
        AccountRoutes.register(this);
        UserActivityRoutes.register(this);
        NovelRoutes.register(this);
        NovelFeedbackRoutes.register(this);
        PaymentRoutes.register(this);
        NovelGiftRoutes.register(this);
        TaskRoutes.register(this);
        NovelAdRoutes.register(this);
        NovelPushRoutes.register(this);
        VideoRoutes.register(this);
        NovelVideoRoutes.register(this);
        NovelShelfRoutes.register(this);
        NovelReaderRoutes.register(this);
    }

    /** A route anyone may call. */
    public void open(String method, String path, Route route) {
        routes.put(method + " " + path, route);
        needsAccount.put(method + " " + path, false);
    }

    /** A route for signed-in accounts only. */
    public void user(String method, String path, Route route) {
        routes.put(method + " " + path, route);
        needsAccount.put(method + " " + path, true);
    }

    /** True when the path is one of the API's (/v3/{package}/...). */
    static boolean serves(String path) {
        return path.startsWith("/v3/");
    }

    /** The status and body of the answer to one request under /v3/{package}/. */
    byte[] answer(StandInServer.Received request, String path, String query) {
        String route = path.substring(path.indexOf('/', "/v3/".length()) + 1);
        String override = request.header("X-HTTP-Method-Override");
        String method = override != null ? override : request.method;
        Map<String, String> params = new LinkedHashMap<>(decodeForm(query));
        if (!"GET".equals(request.method)) {
            params.putAll(decodeForm(new String(request.body, StandardCharsets.UTF_8)));
        }
        Accounts.Account account = accounts.byToken(token(request.header("authorize-token")));
        Call call = new Call(method, route, params, request, account);
        JSONObject envelope = new JSONObject();
        try {
            Route handler = routes.get(method + " " + route);
            if (handler == null) {
                throw new Refusal(404, "no route for " + method + " " + route);
            }
            if (needsAccount.get(method + " " + route)) {
                call.user();
            }
            JSONObject answer;
            synchronized (accounts) {
                answer = handler.answer(call);
            }
            envelope.put("errno", 0);
            envelope.put("error", "");
            envelope.put("data", answer == null ? new JSONObject() : answer);
            if (call.token != null) {
                envelope.put("authorizeToken", call.token);
            }
        } catch (Refusal refusal) {
            put(envelope, "errno", refusal.errno);
            put(envelope, "error", refusal.getMessage());
        } catch (JSONException e) {
            put(envelope, "errno", 500);
            put(envelope, "error", String.valueOf(e.getMessage()));
        }
        put(envelope, "serverTimeMs", System.currentTimeMillis());
        return envelope.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The app's token header: the token in URL-safe Base64 (StringCodec.encode). */
    static String token(String header) {
        if (header == null || header.isEmpty()) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(header.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static Map<String, String> decodeForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
