package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The backend stand-in's routes for the app's VideoApi (app/user/VideoApi): the theater's home
 * sections and feed, a video's episodes and one episode to play, buying locked episodes with the
 * account's coins, favorites and the watch history. Videos come from the data file's "videos"
 * (each with its free episodes, the price of a locked one and each episode's media path) and the
 * home sections from "videoSections"; the server itself serves each media path (media()).
 * An episode is unlocked when it is free or the account bought it; only an unlocked one carries
 * its media address. Asking for an episode is playing it: it becomes the video's history line.
 */
final class VideoRoutes {

    /** Errno of a video the data file does not hold (the app's "video removed" branch). */
    static final int NO_VIDEO = 404012;
    /** Errno of a purchase the account's coins do not cover (the app shows its message). */
    static final int TOO_FEW_COINS = 200001;
    private static final int PAGE = 20;

    private VideoRoutes() {
    }

    static void register(Api api) {
        api.user("GET", "video/home", call -> home(api, call));
        api.user("GET", "video/recommends", call -> {
            JSONArray recommends = new JSONArray();
            JSONArray videos = videos(api);
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                JSONObject item = video(video, call);
                item.put("source", "backendRecommendation");
                int next = item.getInt("firstEpisodeIdx");
                item.put("nextPlayEpisodeIdx", next < count(video) ? next + 1 : 0);
                item.put("firstEpisode", episode(video, next, call));
                recommends.put(item);
            }
            return new JSONObject().put("recommends", recommends);
        });
        api.user("GET", "video/episode/list", call -> {
            JSONObject video = find(api, call.intParam("videoId", 0));
            JSONArray episodes = new JSONArray();
            for (int index = 1; index <= count(video); index++) {
                episodes.put(episode(video, index, call));
            }
            return new JSONObject().put("video", video(video, call)).put("episodes", episodes);
        });
        api.user("GET", "video/episode", call -> playEpisode(api, call));
        api.user("POST", "video/episode/buy", call -> buy(api, call));
        api.user("POST", "video/favorite", call -> {
            JSONObject video = find(api, call.intParam("videoId", 0));
            call.user().map("videoFavorites").put(String.valueOf(video.getInt("videoId")), now());
            return new JSONObject();
        });
        api.user("DELETE", "video/favorite", call -> {
            JSONObject favorites = call.user().map("videoFavorites");
            for (int videoId : ids(call.required("videoIds"))) {
                favorites.remove(String.valueOf(videoId));
            }
            return new JSONObject().put("favoriteCount", favorites.length());
        });
        api.user("GET", "video/favorites", call -> {
            JSONObject favorites = call.user().map("videoFavorites");
            List<JSONObject> list = new ArrayList<>();
            for (Iterator<String> it = favorites.keys(); it.hasNext(); ) {
                String videoId = it.next();
                JSONObject video = video(find(api, Integer.parseInt(videoId)), call);
                list.add(video.put("lastPlayTime", favorites.getInt(videoId)));
            }
            return new JSONObject().put("videos", page(list, call.intParam("lastPlayTime", 0)));
        });
        api.user("GET", "video/history", call -> {
            List<JSONObject> list = new ArrayList<>();
            JSONObject plays = NovelVideoRoutes.plays(call.user(), NovelVideoRoutes.VIDEO);
            for (Iterator<String> it = plays.keys(); it.hasNext(); ) {
                list.add(video(find(api, Integer.parseInt(it.next())), call));
            }
            return new JSONObject().put("videos", page(list, call.intParam("lastPlayTime", 0)));
        });
        api.user("DELETE", "video/history", call -> {
            JSONObject plays = NovelVideoRoutes.plays(call.user(), NovelVideoRoutes.VIDEO);
            for (int videoId : ids(call.param("videoIds"))) {
                plays.remove(String.valueOf(videoId));
            }
            return new JSONObject();
        });
    }

    /** True when the path is one of the data file's media files (an episode's or the feed's). */
    static boolean servesMedia(JSONObject data, String path) {
        JSONArray videos = data.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONArray episodes = videos.optJSONObject(i).optJSONArray("episodes");
            for (int j = 0; episodes != null && j < episodes.length(); j++) {
                if (path.equals(episodes.optJSONObject(j).optString("media"))) {
                    return true;
                }
            }
        }
        JSONArray feed = data.optJSONArray("videoFeed");
        for (int i = 0; feed != null && i < feed.length(); i++) {
            if (path.equals(feed.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The home sections: a title and its videos, shown as a row (from 2) or a grid (from 3). */
    private static JSONObject home(Api api, Api.Call call) throws JSONException {
        JSONArray recommends = new JSONArray();
        JSONArray sections = api.data.optJSONArray("videoSections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            JSONArray list = new JSONArray();
            JSONArray ids = section.getJSONArray("videos");
            for (int j = 0; j < ids.length(); j++) {
                JSONObject video = find(api, ids.getInt(j));
                JSONObject item = video(video, call);
                list.put(item.put("firstEpisode", episode(video, item.getInt("firstEpisodeIdx"), call)));
            }
            recommends.put(new JSONObject().put("recommendId", section.getInt("recommendId"))
                    .put("name", section.getString("name")).put("from", section.getInt("from")).put("list", list));
        }
        return new JSONObject().put("recommends", recommends);
    }

    /** One episode to play (the one asked for, else the one the history says comes next). */
    private static JSONObject playEpisode(Api api, Api.Call call) throws JSONException {
        Accounts.Account account = call.user();
        JSONObject video = find(api, call.intParam("videoId", 0));
        int index = call.param("episodeIdx").isEmpty() ? video(video, call).getInt("firstEpisodeIdx") : call.intParam("episodeIdx", 0);
        JSONObject episode = episode(video, index, call);
        if (episode.getInt("isUnlock") == 1) {
            NovelVideoRoutes.record(account, NovelVideoRoutes.VIDEO, video.getInt("videoId"), index, 0);
        }
        return episode.put("video", video(video, call))
                .put("coinBalance", account.coins).put("couponBalance", 0)
                .put("isUnlockSort", video.optInt("unlockSort")).put("isAutoBuy", account.videoAutoBuy)
                .put("isNextEpisode", index < count(video) ? 1 : 0)
                .put("isPraise", NovelVideoRoutes.praised(account, "videoConfig"));
    }

    /** Buys the locked episodes asked for with the account's coins, all or none. */
    private static JSONObject buy(Api api, Api.Call call) throws JSONException {
        Accounts.Account account = call.user();
        JSONObject video = find(api, call.intParam("videoId", 0));
        List<Integer> wanted = new ArrayList<>();
        for (int index : ids(call.required("bulkEpisodesIdx"))) {
            if (episode(video, index, call).getInt("isUnlock") == 0 && !wanted.contains(index)) {
                wanted.add(index);
            }
        }
        long cost = (long) wanted.size() * video.getInt("price");
        if (cost > account.coins) {
            throw new Api.Refusal(TOO_FEW_COINS, "not enough coins: " + cost + " needed, " + account.coins + " held");
        }
        account.coins -= cost;
        JSONArray bought = account.map("videosBought").optJSONArray(String.valueOf(video.getInt("videoId")));
        if (bought == null) {
            bought = new JSONArray();
            account.map("videosBought").put(String.valueOf(video.getInt("videoId")), bought);
        }
        for (int index : wanted) {
            bought.put(index);
        }
        account.videoAutoBuy = call.intParam("isAutoBuy", account.videoAutoBuy);
        return new JSONObject().put("coinBalance", account.coins).put("couponBalance", 0).put("isAutoFavorite", 0);
    }

    /** A video as the app's lists read it, with this account's favorite and history. */
    private static JSONObject video(JSONObject video, Api.Call call) throws JSONException {
        Accounts.Account account = call.user();
        String id = String.valueOf(video.getInt("videoId"));
        boolean favorite = account.map("videoFavorites").has(id);
        JSONObject played = NovelVideoRoutes.plays(account, NovelVideoRoutes.VIDEO).optJSONObject(id);
        int last = played == null ? 0 : played.getInt("index");
        return new JSONObject().put("videoId", video.getInt("videoId")).put("name", video.getString("name"))
                .put("cover", video.optString("cover")).put("isFinished", video.optInt("isFinished"))
                .put("isFavorite", favorite ? 1 : 0).put("favoriteCount", video.optInt("favoriteCount") + (favorite ? 1 : 0))
                .put("episodes", count(video)).put("finalEpisodeIdx", count(video))
                .put("updateTime", video.optLong("updateTime")).put("createTime", video.optLong("updateTime"))
                .put("isUnlockSort", video.optInt("unlockSort"))
                .put("firstEpisodeIdx", last == 0 ? 1 : last)
                .put("lastPlayEpisodeIdx", last).put("lastPlayEpisodeNum", last)
                .put("lastPlayTime", played == null ? 0 : played.getInt("time"))
                .put("lastPlayDuration", played == null ? 0 : played.getLong("position"));
    }

    /** Episode number index (from 1): unlocked when free or bought; only then with its address. */
    private static JSONObject episode(JSONObject video, int index, Api.Call call) throws JSONException {
        JSONArray episodes = video.getJSONArray("episodes");
        if (index < 1 || index > episodes.length()) {
            throw new Api.Refusal(Api.BAD_PARAM, "video " + video.getInt("videoId") + " has no episode " + index);
        }
        JSONArray bought = call.user().map("videosBought").optJSONArray(String.valueOf(video.getInt("videoId")));
        boolean unlocked = index <= video.optInt("freeEpisodes");
        for (int i = 0; !unlocked && bought != null && i < bought.length(); i++) {
            unlocked = bought.getInt(i) == index;
        }
        JSONObject episode = episodes.getJSONObject(index - 1);
        String host = call.request.header("Host");
        return new JSONObject().put("episodesIdx", index).put("currIndex", index)
                .put("duration", episode.optInt("duration"))
                .put("isUnlock", unlocked ? 1 : 0)
                .put("unlockAmount", index <= video.optInt("freeEpisodes") ? 0 : video.getInt("price"))
                .put("episodesPath", unlocked ? "http://" + host + episode.getString("media") : "");
    }

    private static JSONArray videos(Api api) {
        JSONArray videos = api.data.optJSONArray("videos");
        return videos == null ? new JSONArray() : videos;
    }

    private static JSONObject find(Api api, int videoId) {
        JSONArray videos = videos(api);
        for (int i = 0; i < videos.length(); i++) {
            if (videos.optJSONObject(i).optInt("videoId") == videoId) {
                return videos.optJSONObject(i);
            }
        }
        throw new Api.Refusal(NO_VIDEO, "no video " + videoId);
    }

    private static int count(JSONObject video) {
        return video.optJSONArray("episodes").length();
    }

    /** Latest first; a page goes on after the item whose lastPlayTime the app sends (0: first). */
    private static JSONArray page(List<JSONObject> list, int after) {
        list.sort((a, b) -> Integer.compare(b.optInt("lastPlayTime"), a.optInt("lastPlayTime")));
        JSONArray page = new JSONArray();
        for (JSONObject video : list) {
            if ((after == 0 || video.optInt("lastPlayTime") < after) && page.length() < PAGE) {
                page.put(video);
            }
        }
        return page;
    }

    /** The ids of a comma-separated list ("3,7,12"); one that is not a number refuses the call. */
    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw new Api.Refusal(Api.BAD_PARAM, "not an id: " + id);
            }
        }
        return ids;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
