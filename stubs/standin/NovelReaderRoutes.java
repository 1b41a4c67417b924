package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's routes of the app's NovelApi (app/user/NovelApi) that the reader uses:
 * bookmarks (novel/bookmark, novel/bookmarks), buying locked chapters with coins (user/buy/sale,
 * user/buy/chapter), and chapter feedback (feedback/chapter, its reasons from the data file's
 * "chapterFeedback"); and the chapter a play report (novel/play) answers with. Each account keeps
 * its bookmarks (list "bookmarks"), its bought chapters (map "bought": a book's id to its chapter
 * indexes, which novel/chapter reads) and its chapter reports (list "chapterFeedback").
 */
final class NovelReaderRoutes {

    /** Chapters with bookmarks in one page of novel/bookmarks. */
    static final int BOOKMARK_PAGE = 10;
    /** The counts of chapters the buy panel offers, as far as that many are left to buy. */
    static final int[] TIERS = {1, 5, 10};

    private NovelReaderRoutes() {
    }

    static void register(Api api) {
        api.user("PUT", "novel/bookmark", call -> {
            JSONObject book = NovelRoutes.requireBook(api, call, "novelID");
            int chapterIdx = call.intParam("chapterIdx", 0);
            if (NovelRoutes.chapterAt(book, chapterIdx) < 0) {
                throw new Api.Refusal(Api.BAD_PARAM, "no chapter " + call.param("chapterIdx"));
            }
            JSONObject counters = call.user().map("counters");
            int id = counters.optInt("bookmark") + 1;
            counters.put("bookmark", id);
            JSONObject bookmark = new JSONObject().put("bookmarkId", id).put("novelID", book.optInt("id"))
                    .put("chapterIdx", chapterIdx).put("start", call.intParam("start", 0))
                    .put("words", call.param("words")).put("createTime", System.currentTimeMillis() / 1000);
            call.account.list("bookmarks").put(bookmark);
            return bookmark;
        });
        api.user("DELETE", "novel/bookmark", call -> {
            JSONArray bookmarks = call.user().list("bookmarks");
            int id = call.intParam("bookmarkId", 0);
            for (int i = 0; i < bookmarks.length(); i++) {
                if (bookmarks.getJSONObject(i).optInt("bookmarkId") == id) {
                    bookmarks.remove(i);
                    return new JSONObject();
                }
            }
            throw new Api.Refusal(Api.BAD_PARAM, "no bookmark " + call.param("bookmarkId"));
        });
        api.user("GET", "novel/bookmarks", call -> bookmarks(api, call));
        api.user("GET", "user/buy/sale", call -> {
            JSONObject book = NovelRoutes.requireBook(api, call, "novelID");
            int left = toBuy(book, call.user(), call.intParam("chapterIdx", 0), Integer.MAX_VALUE).size();
            if (left == 0) {
                throw new Api.Refusal(Api.BAD_PARAM, "no chapter to buy from " + call.param("chapterIdx"));
            }
            JSONArray price = new JSONArray();
            for (int count : TIERS) {
                if (count < left) {
                    price.put(new JSONObject().put("count", count).put("cost", count * book.optInt("price")));
                }
            }
            price.put(new JSONObject().put("count", left).put("cost", left * book.optInt("price")));
            return new JSONObject().put("price", price).put("sale", new JSONArray());
        });
        // count chapters from chapterIdx on (at least the one), all or none; autoBuy is kept as
        // the account's choice
        api.user("PUT", "user/buy/chapter", call -> {
            Accounts.Account account = call.user();
            JSONObject book = NovelRoutes.requireBook(api, call, "novelID");
            List<Integer> chapters = toBuy(book, account, call.intParam("chapterIdx", 0),
                    Math.max(call.intParam("count", 1), 1));
            if (chapters.isEmpty()) {
                throw new Api.Refusal(Api.BAD_PARAM, "no chapter to buy from " + call.param("chapterIdx"));
            }
            long cost = (long) chapters.size() * book.optInt("price");
            if (cost > account.coins) {
                throw new Api.Refusal(VideoRoutes.TOO_FEW_COINS, "not enough coins: " + cost + " needed, "
                        + account.coins + " held");
            }
            account.coins -= cost;
            JSONObject bought = account.map("bought");
            String id = String.valueOf(book.optInt("id"));
            if (!bought.has(id)) {
                bought.put(id, new JSONArray());
            }
            for (int chapter : chapters) {
                bought.getJSONArray(id).put(chapter);
            }
            if (!call.param("autoBuy").isEmpty()) {
                account.autoBuy = call.intParam("autoBuy", account.autoBuy);
            }
            return new JSONObject().put("status", 0).put("coinBalance", account.coins);
        });
        api.user("GET", "feedback/chapter", call -> {
            JSONArray reasons = api.data.optJSONArray("chapterFeedback");
            return new JSONObject().put("items", reasons == null ? new JSONArray() : reasons);
        });
        // a report of a known reason on a chapter of a known book; a reason that asks for a
        // description is refused without one
        api.user("POST", "feedback/chapter", call -> {
            JSONObject book = NovelRoutes.requireBook(api, call, "novelId");
            if (NovelRoutes.chapterAt(book, call.intParam("chapterIdx", 0)) < 0) {
                throw new Api.Refusal(Api.BAD_PARAM, "no chapter " + call.param("chapterIdx"));
            }
            JSONObject reason = reason(api, call.intParam("itemId", 0));
            if (reason == null) {
                throw new Api.Refusal(Api.BAD_PARAM, "no reason " + call.param("itemId"));
            }
            if (reason.optInt("describeRequired") == 1) {
                call.required("supplement");
            }
            call.user().list("chapterFeedback").put(new JSONObject().put("novelID", book.optInt("id"))
                    .put("chapterIdx", call.intParam("chapterIdx", 0)).put("itemId", reason.optInt("id"))
                    .put("supplement", call.param("supplement")).put("time", System.currentTimeMillis() / 1000));
            return new JSONObject();
        });
    }

    /**
     * The chapter a play report names, as novel/chapter lists it (for the reader: its content path
     * once it may be read); an unknown book is refused with 404000, an unknown chapter as a bad
     * parameter.
     */
    static JSONObject played(Api api, Api.Call call) throws JSONException {
        JSONObject book = NovelRoutes.requireBook(api, call, "novelID");
        int at = NovelRoutes.chapterAt(book, call.intParam("chapterIdx", 0));
        if (at < 0) {
            throw new Api.Refusal(Api.BAD_PARAM, "no chapter " + call.param("chapterIdx"));
        }
        return NovelRoutes.chapter(book, at, call.account);
    }

    /** The reader's ads (the data file's readingAdvert) with the account's plays today. */
    static JSONObject readingAds(Api api, Accounts.Account account) throws JSONException {
        JSONObject advert = TaskRoutes.rewards(api).optJSONObject("readingAdvert");
        int max = advert == null ? 0 : advert.optInt("maxPlayTimes");
        return new JSONObject().put("isDisplay", max > 0).put("playTimes", TaskRoutes.plays(account, "reading"))
                .put("maxPlayTimes", max);
    }

    /** Up to count locked chapters from chapterIdx on that the account has not bought, in order. */
    private static List<Integer> toBuy(JSONObject book, Accounts.Account account, int chapterIdx, int count)
            throws JSONException {
        List<Integer> chapters = new ArrayList<>();
        int from = NovelRoutes.chapterAt(book, chapterIdx);
        JSONArray list = book.optJSONArray("chapters");
        for (int i = Math.max(from, 0); from >= 0 && i < list.length() && chapters.size() < count; i++) {
            JSONObject chapter = NovelRoutes.chapter(book, i, account);
            if (chapter.optInt("amount") > 0 && chapter.optInt("isBuy") == 0) {
                chapters.add(chapter.optInt("chapterIdx"));
            }
        }
        return chapters;
    }

    /**
     * A page of the book's chapters that hold the account's bookmarks, in chapter order, each with
     * its bookmarks: the first page; with firstChapterIdx the page before that chapter, with
     * lastChapterIdx the page after it (as the bookmark list pages up and down), with
     * nearbyChapterIdx or currentChapterIdx the page from that chapter on.
     */
    private static JSONObject bookmarks(Api api, Api.Call call) throws JSONException {
        JSONObject book = NovelRoutes.requireBook(api, call, "novelID");
        JSONArray all = call.user().list("bookmarks");
        JSONArray chapters = book.optJSONArray("chapters");
        List<JSONObject> marked = new ArrayList<>();
        for (int i = 0; i < chapters.length(); i++) {
            int chapterIdx = chapters.getJSONObject(i).optInt("id");
            JSONArray held = new JSONArray();
            for (int j = 0; j < all.length(); j++) {
                JSONObject bookmark = all.getJSONObject(j);
                if (bookmark.optInt("novelID") == book.optInt("id") && bookmark.optInt("chapterIdx") == chapterIdx) {
                    held.put(bookmark);
                }
            }
            if (held.length() > 0) {
                marked.add(new JSONObject().put("chapterIdx", chapterIdx)
                        .put("name", chapters.getJSONObject(i).optString("title")).put("bookmarks", held));
            }
        }
        int from = 0;
        int to = marked.size();
        int before = call.intParam("firstChapterIdx", 0);
        int after = call.intParam("lastChapterIdx", 0);
        int at = Math.max(call.intParam("nearbyChapterIdx", 0), call.intParam("currentChapterIdx", 0));
        for (int i = 0; i < marked.size(); i++) {
            int chapterIdx = marked.get(i).optInt("chapterIdx");
            if (before > 0 && chapterIdx >= before) {
                to = Math.min(to, i);
            }
            if (after > 0 && chapterIdx <= after || at > 0 && chapterIdx < at) {
                from = i + 1;
            }
        }
        from = before > 0 ? Math.max(0, to - BOOKMARK_PAGE) : from;
        JSONArray list = new JSONArray();
        for (int i = from; i < to && i < from + BOOKMARK_PAGE; i++) {
            list.put(marked.get(i));
        }
        return new JSONObject().put("list", list);
    }

    /** The data file's chapter feedback reason of that id, or null. */
    private static JSONObject reason(Api api, int id) {
        JSONArray reasons = api.data.optJSONArray("chapterFeedback");
        for (int i = 0; reasons != null && i < reasons.length(); i++) {
            if (reasons.optJSONObject(i).optInt("id") == id) {
                return reasons.optJSONObject(i);
            }
        }
        return null;
    }
}
