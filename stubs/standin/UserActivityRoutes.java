package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backend stand-in's routes for the app's UserActivityApi (app/user/UserActivityApi): the
 * reader's novel preference, closing the account, the notices (the data file's "notices" for the
 * account's language, and the account's own, made by its invite binds), the invite activity and
 * the party binding. An account's invite code is its id; the data file's "invite" gives the coins
 * and texts. A code binds once per account, never the account's own; the friend who owns it is
 * credited and keeps the record.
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
        api.user("GET", "user/notice", call -> new JSONObject()
                .put("snTime", latest(systemNotices(api, call.user()))).put("unTime", latest(call.user().list("notices"))));
        api.user("GET", "user/notice/list", call -> new JSONObject()
                .put("systemNotices", latestFirst(systemNotices(api, call.user())))
                .put("userNotices", latestFirst(call.user().list("notices"))));
        api.user("GET", "activity/inviteUser", call -> {
            Accounts.Account account = call.user();
            JSONObject invite = invite(api);
            int coins = invite.optInt("inviterCoins");
            JSONArray invitees = account.list("invitees");
            return answer(new JSONObject().put("inviteCount", invitees.length()).put("inviteCoin", invitees.length() * coins)
                    .put("inviteCode", account.id).put("rule", String.format(invite.optString("rule"), coins))
                    .put("shareText", String.format(invite.optString("shareText"), account.id)));
        });
        api.user("GET", "activity/inviteUser/record", call -> {
            JSONArray invitees = call.user().list("invitees");
            int page = Math.max(call.intParam("page", 0), 0);
            JSONArray records = new JSONArray();
            for (int i = invitees.length() - 1 - page * PAGE; i >= 0 && records.length() < PAGE; i--) {
                records.put(invitees.get(i));
            }
            return answer(new JSONObject().put("records", records));
        });
        api.user("GET", "activity/inviteUser/broadcast", call -> {
            JSONArray list = new JSONArray();
            for (Accounts.Account account : api.accounts.all()) {
                int count = account.list("invitees").length();
                if (count > 0) {
                    list.put(String.format(invite(api).optString("broadcast"), account.id, count * invite(api).optInt("inviterCoins")));
                }
            }
            return answer(new JSONObject().put("list", list));
        });
        api.user("GET", "activity/inviteUser/bind", call -> answer(bindState(api, call.user())));
        api.user("POST", "activity/inviteUser/bind", call -> bindInvite(api, call));
        api.user("GET", "user/bind/party", call -> new JSONObject()
                .put("bindId", call.user().map("party").optInt("bindId")).put("code", 0).put("msg", ""));
        api.user("POST", "user/bind/party", call -> {
            String bindId = call.required("bindId");
            JSONObject check = partyCheck(api, call.user(), bindId);
            if (check.getInt("code") == 0) {
                call.user().map("party").put("bindId", Integer.parseInt(bindId));
                check.put("bindId", Integer.parseInt(bindId));
            }
            return check;
        });
        api.user("GET", "user/bind/party/check", call -> partyCheck(api, call.user(), call.required("bindId")));
    }

    /** Invite records per page. */
    private static final int PAGE = 20;

    /** The invite activity's answers carry their own code and message around their data. */
    private static JSONObject answer(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "").put("data", data);
    }

    private static JSONObject invite(Api api) {
        JSONObject invite = api.data.optJSONObject("invite");
        return invite == null ? new JSONObject() : invite;
    }

    /** Whether the account has bound a friend's code, and the texts of the bind page. */
    private static JSONObject bindState(Api api, Accounts.Account account) throws JSONException {
        JSONObject invite = invite(api);
        String boundTo = account.map("invite").optString("boundTo");
        return new JSONObject().put("isBind", !boundTo.isEmpty())
                .put("rule", String.format(invite.optString("bindRule"), invite.optInt("inviteeCoins"), invite.optInt("inviterCoins")))
                .put("bindText", boundTo.isEmpty() ? String.format(invite.optString("bindText"), invite.optInt("inviteeCoins"))
                        : String.format(invite.optString("boundText"), boundTo));
    }

    /** Binds a friend's code: both are credited and told; the friend keeps the record. */
    private static JSONObject bindInvite(Api api, Api.Call call) throws JSONException {
        Accounts.Account account = call.user();
        String code = call.required("shareCode");
        Accounts.Account friend = api.accounts.byId(code);
        if (!account.map("invite").optString("boundTo").isEmpty()) {
            throw new Api.Refusal(Api.BAD_PARAM, "You have already bound an invite code");
        }
        if (account == friend) {
            throw new Api.Refusal(Api.BAD_PARAM, "You cannot bind your own invite code");
        }
        if (friend == null) {
            throw new Api.Refusal(Api.BAD_PARAM, "This invite code is not valid");
        }
        JSONObject invite = invite(api);
        long now = System.currentTimeMillis();
        account.map("invite").put("boundTo", friend.id);
        account.coins += invite.optInt("inviteeCoins");
        friend.coins += invite.optInt("inviterCoins");
        friend.list("invitees").put(new JSONObject().put("userId", Integer.parseInt(account.id))
                .put("successTime", (int) (now / 1000))
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now))));
        notice(account, invite.optJSONObject("inviteeNotice"), now, friend.id, invite.optInt("inviteeCoins"));
        notice(friend, invite.optJSONObject("inviterNotice"), now, account.id, invite.optInt("inviterCoins"));
        String message = String.format(invite.optJSONObject("inviteeNotice").optString("content"), friend.id, invite.optInt("inviteeCoins"));
        return new JSONObject().put("code", 0).put("msg", message).put("data", bindState(api, account));
    }

    private static void notice(Accounts.Account account, JSONObject template, long now, String other, int coins)
            throws JSONException {
        account.list("notices").put(new JSONObject().put("title", template.optString("title"))
                .put("content", String.format(template.optString("content"), other, coins))
                .put("releaseTime", (int) (now / 1000)).put("time", String.valueOf(now / 1000)));
    }

    /**
     * Whether a party code may be bound: 0 yes, -1 the account's own (with its message), 1 no
     * such account, 3 a code is bound already.
     */
    private static JSONObject partyCheck(Api api, Accounts.Account account, String bindId) throws JSONException {
        JSONObject answer = new JSONObject().put("msg", "");
        if (account.map("party").optInt("bindId") != 0) {
            return answer.put("code", 3);
        }
        if (account.id.equals(bindId)) {
            return answer.put("code", -1).put("msg", "You cannot bind your own invitation code");
        }
        return answer.put("code", api.accounts.byId(bindId) == null ? 1 : 0);
    }

    /** The data file's notices in the account's language (traditional Chinese reads the Chinese ones). */
    private static JSONArray systemNotices(Api api, Accounts.Account account) {
        String language = "tw".equals(account.language) ? "cn" : account.language;
        JSONArray all = api.data.optJSONArray("notices");
        JSONArray notices = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject notice = all.optJSONObject(i);
            if (notice != null && language.equals(notice.optString("language", "en"))) {
                notices.put(notice);
            }
        }
        return notices;
    }

    private static int latest(JSONArray notices) {
        int latest = 0;
        for (int i = 0; i < notices.length(); i++) {
            latest = Math.max(latest, notices.optJSONObject(i).optInt("releaseTime"));
        }
        return latest;
    }

    /** The notices latest first (the data file and the account keep them oldest first). */
    private static JSONArray latestFirst(JSONArray notices) {
        JSONArray sorted = new JSONArray();
        for (int i = notices.length() - 1; i >= 0; i--) {
            sorted.put(notices.opt(i));
        }
        return sorted;
    }
}
