package standin;

import org.json.JSONObject;

/**
 * The backend stand-in's routes for the app's UserActivityApi (app/user/UserActivityApi): the
 * reader's novel preference and closing the account.
 */
final class UserActivityRoutes {

    private UserActivityRoutes() {
    }

    static void register(Api api) {
        api.user("PUT", "user/preference/novel", call -> {
            int type = call.intParam("preferenceType", 0);
            if (type < 1 || type > 3) {
                throw new Api.Refusal(Api.BAD_PARAM, "preferenceType must be 1 (skipped), 2 or 3");
            }
            call.user().preferenceType = type;
            return new JSONObject().put("homePage", NovelRoutes.config(api).optString("homePage"));
        });
        api.user("DELETE", "login", call -> {
            Accounts.Account account = call.user();
            api.accounts.close(account);
            return new JSONObject().put("userId", Integer.parseInt(account.id)).put("isDeviceLogin", false)
                    .put("password", "");
        });
    }
}
