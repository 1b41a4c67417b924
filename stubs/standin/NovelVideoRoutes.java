package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's routes of the app's NovelApi (app/user/NovelApi) that the videos use:
 * the play report (novel/play) and the rating reward (appraise); and the play records they and
 * VideoRoutes keep. A play record is kept per account for each book or video: the chapter or
 * episode played last, where in it, and when; the latest report of a book or video replaces its
 * record.
 */
final class NovelVideoRoutes {

    /** The kinds of play record: a book's chapters and a video's episodes. */
    static final String NOVEL = "novel";
    static final String VIDEO = "video";

    private NovelVideoRoutes() {
    }

    static void register(Api api) {
        // a chapter read (or listened) to playTime; answers the account's balances, the chapter,
        // the reader's ads (NovelReaderRoutes) and the float window with the gift bag's offer
        api.user("PUT", "novel/play", call -> {
            Accounts.Account account = call.user();
            JSONObject chapter = NovelReaderRoutes.played(api, call);
            record(account, NOVEL, number(call, "novelID"), number(call, "chapterIdx"), call.intParam("playTime", 0));
            return NovelGiftRoutes.withFloatWindow(api, account, new JSONObject().put("coinBalance", account.coins)
                    .put("couponBalance", 0).put("isPraise", praised(account, "chapterConfig")).put("chapter", chapter)
                    .put("thirdAd", NovelReaderRoutes.readingAds(api, account)));
        });
        // drops the book's record when it is of that chapter
        api.user("DELETE", "novel/play", call -> {
            JSONObject plays = plays(call.user(), NOVEL);
            String id = String.valueOf(number(call, "novelID"));
            JSONObject record = plays.optJSONObject(id);
            if (record != null && record.getInt("index") == number(call, "chapterIdx")) {
                plays.remove(id);
            }
            return new JSONObject();
        });
        // the reward for rating the app: the data file's coins for that kind, once per account
        api.user("PUT", "appraise", call -> {
            Accounts.Account account = call.user();
            String kind = call.required("rewardType");
            JSONObject rewards = api.data.optJSONObject("appraise");
            if (rewards == null || !rewards.has(kind)) {
                throw new Api.Refusal(Api.BAD_PARAM, "no reward " + kind);
            }
            if (praised(account, kind)) {
                throw new Api.Refusal(Api.BAD_PARAM, "the reward " + kind + " was given already");
            }
            account.coins += rewards.getInt(kind);
            account.list("appraised").put(kind);
            return new JSONObject().put("coinBalance", account.coins);
        });
    }

    /** Keeps that the account played book or video id at chapter or episode index, position in. */
    static void record(Accounts.Account account, String kind, int id, int index, long position) throws JSONException {
        // kept in the order of the reports: a book or video reported again moves to the end
        plays(account, kind).remove(String.valueOf(id));
        plays(account, kind).put(String.valueOf(id), new JSONObject().put("index", index).put("position", position)
                .put("time", (int) (System.currentTimeMillis() / 1000)));
    }

    /** The account's play records of one kind, by book or video id. */
    static JSONObject plays(Accounts.Account account, String kind) {
        return account.map("plays-" + kind);
    }

    /** True when the account took the rating reward of that kind. */
    static boolean praised(Accounts.Account account, String kind) {
        JSONArray appraised = account.list("appraised");
        for (int i = 0; i < appraised.length(); i++) {
            if (kind.equals(appraised.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int number(Api.Call call, String name) {
        int value = call.intParam(name, -1);
        if (value < 0) {
            throw new Api.Refusal(Api.BAD_PARAM, name + " is not a number: " + call.param(name));
        }
        return value;
    }
}
