package standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's routes for the ads of the app's NovelApi (app/user/NovelApi): a watched
 * Unity ad on the reward page (unityAd/watch) and a watched Google ad (thirdAd/watch) on the reward
 * page or in the reader. Each gives its bonus or coins at once, up to the day's limit the data
 * file's "rewards" sets (unityAdvert, the watchAdvertisement task, readingAdvert); the account
 * keeps its plays by date.
 */
final class NovelAdRoutes {

    private NovelAdRoutes() {
    }

    static void register(Api api) {
        api.user("PUT", "unityAd/watch", call -> {
            Accounts.Account account = call.user();
            if (!"welfare".equals(call.required("page"))) {
                throw new Api.Refusal(Api.BAD_PARAM, "no Unity ads on page " + call.param("page"));
            }
            JSONObject advert = TaskRoutes.rewards(api).optJSONObject("unityAdvert");
            if (advert == null || !advert.optBoolean("switch")) {
                throw new Api.Refusal(TaskRoutes.REFUSED, "Unity ads are off");
            }
            watched(account, "unity", advert.optInt("maxPlayTimes"));
            account.coupons += advert.optInt("playReward");
            return unityAdvert(api, account).put("coinBalance", account.coins).put("couponBalance", account.coupons);
        });
        api.user("PUT", "thirdAd/watch", call -> {
            Accounts.Account account = call.user();
            String page = call.required("page");
            int max;
            int cdTime;
            if ("welfare".equals(page)) {
                JSONObject task = TaskRoutes.taskOf(api, "watchAdvertisement");
                if (task == null) {
                    throw new Api.Refusal(TaskRoutes.REFUSED, "no ad task");
                }
                max = task.optInt("timesLimit");
                watched(account, page, max);
                account.coupons += task.optInt("reward");
                // the next ad waits for the cooldown; none is left after the last
                cdTime = TaskRoutes.plays(account, page) < max ? task.optInt("cdTime") : 0;
            } else if ("reading".equals(page)) {
                if (NovelRoutes.book(api, call.intParam("novelID", 0)) == null) {
                    throw new Api.Refusal(Api.BAD_PARAM, "no book " + call.param("novelID"));
                }
                JSONObject advert = TaskRoutes.rewards(api).optJSONObject("readingAdvert");
                advert = advert == null ? new JSONObject() : advert;
                max = advert.optInt("maxPlayTimes");
                watched(account, page, max);
                account.coins += advert.optInt("playReward");
                // the reader reads free for these seconds
                cdTime = advert.optInt("freeReadSeconds");
            } else {
                throw new Api.Refusal(Api.BAD_PARAM, "no ads on page " + page);
            }
            return new JSONObject().put("cdTime", cdTime).put("playTimes", TaskRoutes.plays(account, page))
                    .put("maxPlayTimes", max).put("coinBalance", account.coins).put("couponBalance", account.coupons);
        });
    }

    /** The reward page's Unity ad settings with the account's plays today. */
    static JSONObject unityAdvert(Api api, Accounts.Account account) throws JSONException {
        JSONObject advert = TaskRoutes.rewards(api).optJSONObject("unityAdvert");
        advert = advert == null ? new JSONObject() : advert;
        return new JSONObject().put("switch", advert.optBoolean("switch")).put("isDisplay", advert.optBoolean("isDisplay"))
                .put("cdTime", advert.optInt("cdTime")).put("playTimes", TaskRoutes.plays(account, "unity"))
                .put("maxPlayTimes", advert.optInt("maxPlayTimes")).put("playReward", advert.optInt("playReward"));
    }

    /** Counts a watched ad; one past the day's limit is refused. */
    private static void watched(Accounts.Account account, String kind, int max) throws JSONException {
        if (TaskRoutes.plays(account, kind) >= max) {
            throw new Api.Refusal(TaskRoutes.REFUSED, "no more ads today");
        }
        TaskRoutes.played(account, kind);
    }
}
