package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The backend stand-in's routes for the app's AccountApi (app/user/AccountApi): logins by device,
 * Google and password, quick registration, the device's login history, the account's own data
 * (user/me, user/info, with the MQTT broker to listen on when one runs), the reader's settings
 * (fonts, whose files the stand-in serves) and the install's recommendation (adjust/recommend).
 */
final class AccountRoutes {

    /** The language codes the app supports (LanguageHelper.supportedCodes). */
    static final List<String> LANGUAGES = Arrays.asList("cn", "tw", "ph", "en", "vn", "kr");

    private AccountRoutes() {
    }

    static void register(Api api) {
        api.open("PUT", "login", call -> login(api, call));
        api.open("PUT", "login/reg", call -> register(api, call));
        api.open("PUT", "login/account", call -> passwordLogin(api, call));
        api.open("GET", "login/history", call -> history(api, call));
        api.user("GET", "user/me", call -> NovelGiftRoutes.withFloatWindow(api, call.user(), me(api, call.user())
                .put("extend", new JSONObject().put("enableInviteUser", api.data.has("invite")))));
        api.user("PUT", "user/me", call -> {
            Accounts.Account account = call.user();
            account.autoBuy = call.intParam("autoBuy", account.autoBuy);
            account.videoAutoBuy = call.intParam("videoAutoBuy", account.videoAutoBuy);
            return me(api, account);
        });
        api.user("PUT", "user/info", call -> {
            String language = call.required("language");
            if (!LANGUAGES.contains(language)) {
                throw new Api.Refusal(Api.BAD_PARAM, "language " + language + " is not supported");
            }
            call.user().language = language;
            return new JSONObject();
        });
        api.open("GET", "settings", call -> new JSONObject().put("fontInfo", fonts(api, call)));
        api.user("GET", "adjust/recommend", call -> recommend(api, call.user()));
    }

    /**
     * The data file's fonts as FontConfig reads them: each file is served by the stand-in under
     * /fonts/, named by the MD5 of its content.
     */
    private static JSONArray fonts(Api api, Api.Call call) throws JSONException {
        JSONArray fonts = api.data.optJSONArray("fonts");
        JSONArray answer = new JSONArray();
        for (int i = 0; fonts != null && i < fonts.length(); i++) {
            JSONObject font = fonts.getJSONObject(i);
            File file = new File(api.folder, "fonts/" + font.getString("file"));
            answer.put(new JSONObject().put("fontID", font.getInt("fontID")).put("name", font.getString("name"))
                    .put("height", font.optInt("height")).put("updateTime", font.optInt("updateTime"))
                    .put("fontPath", "http://" + call.request.header("host") + "/fonts/" + file.getName())
                    .put("fontHash", md5(file)));
        }
        return answer;
    }

    private static String md5(File file) {
        try {
            return OpenCcData.md5(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new Api.Refusal(500, "font " + file.getName() + " unreadable");
        }
    }

    /**
     * The first of the data file's "adjustRecommends" the account was not given yet, as
     * AdRecommendEntity reads it (recommendId, recommendType and the novel or video); {} when
     * none is left.
     */
    private static JSONObject recommend(Api api, Accounts.Account account) throws JSONException {
        JSONArray recommends = api.data.optJSONArray("adjustRecommends");
        JSONObject given = account.map("adjustRecommends");
        for (int i = 0; recommends != null && i < recommends.length(); i++) {
            JSONObject recommend = recommends.getJSONObject(i);
            int id = recommend.getInt("recommendId");
            if (given.has(String.valueOf(id))) {
                continue;
            }
            given.put(String.valueOf(id), true);
            String type = recommend.getString("recommendType");
            JSONObject content = find(api.data.optJSONArray("novel".equals(type) ? "books" : "videos"), recommend.getInt("contentId"));
            JSONObject item = "novel".equals(type)
                    ? new JSONObject().put("novelID", content.getInt("id")).put("name", content.optString("title"))
                    : new JSONObject().put("videoId", content.getInt("id")).put("name", content.optString("name"));
            item.put("cover", content.optString("cover"));
            return new JSONObject().put("recommendId", id).put("recommendType", type).put(type, item);
        }
        return new JSONObject();
    }

    private static JSONObject find(JSONArray items, int id) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optInt("id") == id) {
                return item;
            }
        }
        throw new Api.Refusal(Api.BAD_PARAM, "no content " + id);
    }

    /**
     * A device login (code "android_" + device id) or a Google login (code "android_" + id token,
     * with the account's email): the account of that device or email, made on its first login.
     */
    private static JSONObject login(Api api, Api.Call call) throws JSONException {
        String code = call.required("code");
        String email = call.param("email").trim();
        String key = email.isEmpty() ? "device:" + code : "google:" + email;
        boolean isNew = !api.accounts.hasCode(key);
        Accounts.Account account = api.accounts.byCode(key);
        if (isNew) {
            account.email = email;
            account.language = languageOf(call);
        }
        call.grant(api.accounts.signIn(account, call.device, email.isEmpty() ? Accounts.DEVICE : Accounts.GOOGLE));
        return signedIn(account, isNew);
    }

    /** Quick registration: a new account whose id and password the app then logs in with. */
    private static JSONObject register(Api api, Api.Call call) throws JSONException {
        call.required("code");
        Accounts.Account account = api.accounts.create();
        account.language = languageOf(call);
        return new JSONObject().put("userID", account.id).put("password", account.password)
                .put("isNewUser", 1).put("preferenceNovel", account.preferenceType);
    }

    /** A login by id and password; status 1 is an unknown id, 2 a password that does not match. */
    private static JSONObject passwordLogin(Api api, Api.Call call) throws JSONException {
        Accounts.Account account = api.accounts.byId(call.required("userID"));
        if (account == null) {
            return new JSONObject().put("status", 1);
        }
        if (!account.password.equals(call.param("password"))) {
            return new JSONObject().put("status", 2);
        }
        String token = api.accounts.signIn(account, call.device, Accounts.PASSWORD);
        call.grant(token);
        return signedIn(account, false).put("status", 0).put("authorizeToken", token);
    }

    private static JSONObject history(Api api, Api.Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject entry : api.accounts.history(call.device)) {
            list.put(entry);
        }
        return new JSONObject().put("loginList", list);
    }

    private static JSONObject signedIn(Accounts.Account account, boolean isNew) throws JSONException {
        return new JSONObject().put("userID", account.id).put("isNewUser", isNew ? 1 : 0)
                .put("preferenceNovel", account.preferenceType).put("language", account.language)
                .put("isPreferredPage", account.preferenceType == 0 ? 1 : 0);
    }

    /**
     * user/me's data, with the broker the app's MQTT client listens on (BrokerConfig) when the
     * stand-in runs one: its address, the account as user name and the account's topic.
     */
    static JSONObject me(Api api, Accounts.Account account) throws JSONException {
        JSONObject me = me(account);
        if (api.broker != null) {
            me.put("mqttConfig", new JSONObject().put("host", api.broker.host()).put("port", api.broker.port())
                    .put("protocol", "tcp").put("username", account.id)
                    .put("topics", new JSONArray().put(api.broker.topicOf(account))));
        }
        return me;
    }

    /** The account's own data as the app's UserInfo reads it. */
    static JSONObject me(Accounts.Account account) throws JSONException {
        return new JSONObject().put("userID", account.id).put("coin", account.coins).put("coupon", account.coupons)
                .put("autoBuy", account.autoBuy).put("videoAutoBuy", account.videoAutoBuy)
                .put("vipType", account.vipType).put("vipExpiry", account.vipExpiry)
                .put("preferenceType", account.preferenceType).put("language", account.language);
    }

    /** The app's language (its cli-app-lang header, a Language label) as the server's code. */
    private static String languageOf(Api.Call call) {
        String label = String.valueOf(call.request.header("cli-app-lang"));
        switch (label) {
            case "zh-CN":
                return "cn";
            case "zh-TW":
                return "tw";
            case "fil":
                return "ph";
            case "vi":
                return "vn";
            case "ko":
                return "kr";
            default:
                return "en";
        }
    }
}
