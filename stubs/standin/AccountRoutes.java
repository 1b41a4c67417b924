package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The backend stand-in's routes for the app's AccountApi (app/user/AccountApi): logins by device,
 * Google and password, quick registration, the device's login history, the account's own data
 * (user/me, user/info) and the reader's settings (fonts).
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
        api.user("GET", "user/me", call -> NovelGiftRoutes.withFloatWindow(api, call.user(), me(call.user())
                .put("extend", new JSONObject().put("enableInviteUser", api.data.has("invite")))));
        api.user("PUT", "user/me", call -> {
            Accounts.Account account = call.user();
            account.autoBuy = call.intParam("autoBuy", account.autoBuy);
            account.videoAutoBuy = call.intParam("videoAutoBuy", account.videoAutoBuy);
            return me(account);
        });
        api.user("PUT", "user/info", call -> {
            String language = call.required("language");
            if (!LANGUAGES.contains(language)) {
                throw new Api.Refusal(Api.BAD_PARAM, "language " + language + " is not supported");
            }
            call.user().language = language;
            return new JSONObject();
        });
        api.open("GET", "settings", call -> {
            JSONArray fonts = api.data.optJSONArray("fonts");
            return new JSONObject().put("fontInfo", fonts == null ? new JSONArray() : fonts);
        });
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
