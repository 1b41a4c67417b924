package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's routes for the app's NovelApi (app/user/NovelApi): the app's remote
 * settings, from the data file's "config", and the app's events; the catalogue (banners, the home
 * page's sections, classifies, rank lists, search, recommend groups, a book's detail and its
 * chapters) computed from the data file's books, "classifies", "banners", "recommendGroups",
 * "bookcaseRecommend" and "ranks"; and what an account keeps of it (favorites, marks, hidden
 * banners, source logs).
 */
final class NovelRoutes {

    /** Errno of a book the server does not have (the app shows it as off the shelf). */
    static final int NO_NOVEL = 404000;
    /** Books in one page of a search or a rank list (the app sends no page size for these). */
    static final int PAGE = 5;
    /** The rank routes by the app's rank types (0 trendings ... 4 newBooks, NovelApi.getRankList). */
    static final String[] RANK_TYPES = {"trendings", "favorites", "recommends", "bestsellers", "newBooks"};
    /** The detail's rank type for each of those, as RankTypeHelper.toRankApiType maps it back. */
    static final int[] DETAIL_RANK_TYPES = {1, 3, 4, 0, 2};

    private NovelRoutes() {
    }

    static void register(Api api) {
        api.open("GET", "settings/config", call -> new JSONObject(config(api).toString()));
        // the app's event batches: kept with the account that sent them (none before a login)
        api.open("POST", "event", call -> {
            JSONArray events = new JSONArray(call.required("eventList"));
            for (int i = 0; call.account != null && i < events.length(); i++) {
                call.account.list("events").put(events.get(i));
            }
            return new JSONObject();
        });
        api.open("GET", "banner", call -> banners(api, call));
        // a banner the reader closed is not shown to that account again
        api.user("PUT", "banner", call -> {
            call.user().list("hiddenBanners").put(call.intParam("id", 0));
            return new JSONObject();
        });
        api.open("GET", "login/firstpage", call -> firstPage(api, call));
        api.open("GET", "novel/classify", call -> new JSONObject().put("items", classifies(api)));
        for (int type = 0; type < RANK_TYPES.length; type++) {
            final String name = RANK_TYPES[type];
            api.open("GET", "novel/rank/" + name, call -> rank(api, call, name));
        }
        api.open("POST", "novel/search", call -> search(api, call));
        api.open("GET", "novel/recommend", call -> recommendGroup(api, call));
        api.open("GET", "novel/recommends", call -> {
            JSONObject shelf = api.data.optJSONObject("bookcaseRecommend");
            JSONArray recommends = new JSONArray();
            List<Integer> favorites = favoriteIds(call.account);
            JSONArray ids = shelf == null ? new JSONArray() : shelf.optJSONArray("books");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (!favorites.contains(ids.optInt(i))) {
                    recommends.put(novel(api, call.account, book(api, ids.optInt(i))));
                }
            }
            return new JSONObject().put("title", shelf == null ? "" : shelf.optString("title"))
                    .put("recommends", recommends);
        });
        api.open("GET", "novel/detail", call -> detail(api, call));
        api.open("GET", "novel/chapter", call -> chapters(api, call));
        api.user("GET", "user/favorite", call -> {
            List<Integer> ids = favoriteIds(call.user());
            JSONArray novels = new JSONArray();
            int offset = Math.max(call.intParam("offset", 0), 0);
            int count = call.intParam("count", ids.size());
            for (int i = offset; i < ids.size() && i < offset + count; i++) {
                novels.put(NovelShelfRoutes.shelfNovel(api, call.account, book(api, ids.get(i))));
            }
            return new JSONObject().put("novels", novels);
        });
        api.user("PUT", "user/favorite", call -> {
            int id = requireBook(api, call, "novelID").optInt("id");
            JSONArray favorites = call.user().list("favorites");
            if (!favoriteIds(call.account).contains(id)) {
                favorites.put(new JSONObject().put("novelID", id).put("time", System.currentTimeMillis() / 1000));
            }
            return new JSONObject();
        });
        // one id, or several joined by commas (the shelf's bulk remove)
        api.user("DELETE", "user/favorite", call -> {
            List<String> ids = List.of(call.required("novelID").split(","));
            JSONArray favorites = call.user().list("favorites");
            for (int i = favorites.length() - 1; i >= 0; i--) {
                if (ids.contains(String.valueOf(favorites.getJSONObject(i).optInt("novelID")))) {
                    favorites.remove(i);
                }
            }
            return new JSONObject();
        });
        // a mark on a chapter, or with chapterIdx 0 the reader's rating of the book (hundredths
        // of a star, RatingDialog)
        api.user("PUT", "novel/mark", call -> {
            JSONObject book = requireBook(api, call, "novelID");
            int chapterIdx = call.intParam("chapterIdx", 0);
            int mark = call.intParam("mark", 0);
            if (mark <= 0) {
                throw new Api.Refusal(Api.BAD_PARAM, "mark is empty");
            }
            if (chapterIdx > 0 && chapterAt(book, chapterIdx) < 0) {
                throw new Api.Refusal(Api.BAD_PARAM, "no chapter " + chapterIdx);
            }
            call.user().map("marks").put(book.optInt("id") + ":" + chapterIdx, mark);
            return new JSONObject();
        });
        // where a reader came to a book from: kept with the account that sent it
        api.open("POST", "statistics/source/log", call -> {
            if (call.account != null) {
                call.account.list("sourceLogs").put(new JSONObject(call.params));
            }
            return new JSONObject();
        });
    }

    /** The data file's app settings (ad units, OpenCC data, home page). */
    static JSONObject config(Api api) {
        JSONObject config = api.data.optJSONObject("config");
        return config == null ? new JSONObject() : config;
    }

    /** The data file's book of that id, or null. */
    static JSONObject book(Api api, int id) {
        JSONArray books = api.data.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            if (books.optJSONObject(i).optInt("id") == id) {
                return books.optJSONObject(i);
            }
        }
        return null;
    }

    /** The book a parameter names; an unknown one is refused as the server does (404000). */
    static JSONObject requireBook(Api api, Api.Call call, String name) {
        JSONObject book = book(api, call.intParam(name, 0));
        if (book == null) {
            throw new Api.Refusal(NO_NOVEL, "novel " + call.param(name) + " is not on the shelf");
        }
        return book;
    }

    /** The ids of the account's favorite books, in the order they were added. */
    static List<Integer> favoriteIds(Accounts.Account account) {
        List<Integer> ids = new ArrayList<>();
        JSONArray favorites = account == null ? new JSONArray() : account.list("favorites");
        for (int i = 0; i < favorites.length(); i++) {
            ids.add(favorites.optJSONObject(i).optInt("novelID"));
        }
        return ids;
    }

    /** A book as the app's NovelInfo reads it, with what the account stored of it. */
    static JSONObject novel(Api api, Accounts.Account account, JSONObject book) throws JSONException {
        int id = book.optInt("id");
        JSONArray chapters = book.optJSONArray("chapters");
        JSONObject first = chapters.optJSONObject(0);
        JSONObject last = chapters.optJSONObject(chapters.length() - 1);
        JSONObject classify = classify(api, book.optInt("classifyID"));
        boolean favorite = favoriteIds(account).contains(id);
        JSONObject marks = account == null ? new JSONObject() : account.map("marks");
        return new JSONObject().put("novelID", id).put("name", book.optString("title"))
                .put("author", book.optString("author")).put("cover", "")
                .put("introduce", book.optString("intro")).put("explain", book.optString("intro"))
                .put("isPublished", 1).put("isFinish", book.optBoolean("finished") ? 1 : 0)
                .put("classifyID", book.optInt("classifyID"))
                .put("classifyName", classify == null ? "" : classify.optString("name"))
                .put("tag", book.optJSONArray("tags")).put("publishWords", book.optInt("words"))
                .put("chapterCount", chapters.length()).put("playCount", book.optInt("reads"))
                .put("readingNum", book.optInt("reads")).put("favoriteCount", book.optInt("favorites"))
                .put("firstChapter", contentPath(id, first.optInt("id")))
                .put("firstChapterTitle", first.optString("title"))
                .put("lastUpChapterIdx", last.optInt("id")).put("lastUpChapterName", last.optString("title"))
                .put("favorite", favorite ? 1 : 0).put("markStatus", 1)
                .put("lastMark", marks.optInt(id + ":0"));
    }

    /** Where the content host serves a chapter's text (StandInServer's /chapters route). */
    static String contentPath(int bookId, int chapterId) {
        return "/chapters/" + bookId + "/" + chapterId + ".txt";
    }

    /**
     * The classifies of the data file as the app's ClassifyCatalog reads them: one entry for each
     * category (1 boys, 2 girls), each classify carrying its category.
     */
    static JSONArray classifies(Api api) throws JSONException {
        JSONArray catalogs = new JSONArray(api.data.optJSONArray("classifies").toString());
        for (int i = 0; i < catalogs.length(); i++) {
            JSONObject catalog = catalogs.getJSONObject(i);
            JSONArray list = catalog.optJSONArray("classifyList");
            for (int j = 0; list != null && j < list.length(); j++) {
                list.getJSONObject(j).put("category", catalog.optInt("category")).put("picture", "");
            }
        }
        return catalogs;
    }

    static JSONObject classify(Api api, int classifyId) throws JSONException {
        JSONArray catalogs = classifies(api);
        for (int i = 0; i < catalogs.length(); i++) {
            JSONArray list = catalogs.getJSONObject(i).optJSONArray("classifyList");
            for (int j = 0; list != null && j < list.length(); j++) {
                if (list.getJSONObject(j).optInt("classifyID") == classifyId) {
                    return list.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** The banners of a position (the home channel), less those the account closed. */
    private static JSONObject banners(Api api, Api.Call call) throws JSONException {
        int position = call.intParam("position", 0);
        JSONArray hidden = call.account == null ? new JSONArray() : call.account.list("hiddenBanners");
        JSONArray banners = api.data.optJSONArray("banners");
        JSONArray list = new JSONArray();
        for (int i = 0; banners != null && i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (holds(banner.getJSONArray("position"), position) && !holds(hidden, banner.optInt("id"))) {
                list.put(new JSONObject().put("id", banner.optInt("id")).put("image", banner.optString("image"))
                        .put("link", banner.optString("link")));
            }
        }
        return new JSONObject().put("bannerList", list);
    }

    /**
     * The home page of a category: its recommend groups in data order, each with its books (a rank
     * group, form 6, names its rank type and classify instead), and the category's classifies as
     * chips. The data file has no custom pages, so a pageID is refused.
     */
    private static JSONObject firstPage(Api api, Api.Call call) throws JSONException {
        int category = call.intParam("category", 0);
        if (category != 1 && category != 2) {
            throw new Api.Refusal(Api.BAD_PARAM, "category must be 1 or 2");
        }
        if (call.intParam("pageID", 0) > 0) {
            throw new Api.Refusal(Api.BAD_PARAM, "no page " + call.param("pageID"));
        }
        JSONArray sections = new JSONArray();
        JSONArray groups = api.data.optJSONArray("recommendGroups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.optInt("category") != category) {
                continue;
            }
            JSONObject section = new JSONObject().put("recommendID", group.optInt("recommendID"))
                    .put("name", group.optString("name")).put("form", group.optInt("form"))
                    .put("cover", group.optString("cover")).put("description", group.optString("description"))
                    .put("novels", groupBooks(api, call.account, group, 0, Integer.MAX_VALUE));
            if (group.has("rankType")) {
                section.put("extra", new JSONObject().put("rankType", group.optInt("rankType"))
                        .put("firstClassify", group.optInt("firstClassify")));
            }
            sections.put(section);
        }
        JSONArray chips = new JSONArray();
        JSONArray catalogs = classifies(api);
        for (int i = 0; i < catalogs.length(); i++) {
            if (catalogs.getJSONObject(i).optInt("category") == category) {
                chips = catalogs.getJSONObject(i).getJSONArray("classifyList");
            }
        }
        return new JSONObject().put("recommendUserDefined", sections).put("classifyS", chips);
    }

    private static JSONArray groupBooks(Api api, Accounts.Account account, JSONObject group, int offset, int count)
            throws JSONException {
        JSONArray ids = group.optJSONArray("books");
        JSONArray novels = new JSONArray();
        for (int i = offset; ids != null && i < ids.length() && i - offset < count; i++) {
            novels.put(novel(api, account, book(api, ids.getInt(i))));
        }
        return novels;
    }

    /** A page of one recommend group (a section's "more", a book list). */
    private static JSONObject recommendGroup(Api api, Api.Call call) throws JSONException {
        int id = call.intParam("recommendID", 0);
        JSONArray groups = api.data.optJSONArray("recommendGroups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.optInt("recommendID") == id) {
                return new JSONObject().put("name", group.optString("name")).put("cover", group.optString("cover"))
                        .put("description", group.optString("description"))
                        .put("novels", groupBooks(api, call.account, group, Math.max(call.intParam("offset", 0), 0),
                                call.intParam("count", PAGE)));
            }
        }
        throw new Api.Refusal(Api.BAD_PARAM, "no recommend group " + call.param("recommendID"));
    }

    /** True when the book is of the category (1, 2; any other value: all) and classify (0: all). */
    private static boolean inClassify(JSONObject book, int category, int classifyId) {
        return (category != 1 && category != 2 || book.optInt("category") == category)
                && (classifyId <= 0 || book.optInt("classifyID") == classifyId);
    }

    /** One rank type's books for a period ("week", "month"; none: all time) in rank order. */
    private static List<JSONObject> ranked(Api api, String type, String period, int category, int classifyId) {
        JSONObject rank = api.data.optJSONObject("ranks").optJSONObject(type);
        JSONArray ids = rank.optJSONArray(period.isEmpty() ? "all" : period);
        if (ids == null) {
            // a rank kept for all time only (new books) has no periods
            ids = rank.optJSONArray("all");
        }
        List<JSONObject> books = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject book = book(api, ids.optInt(i));
            if (book != null && inClassify(book, category, classifyId)) {
                books.add(book);
            }
        }
        return books;
    }

    private static JSONObject rank(Api api, Api.Call call, String type) throws JSONException {
        String period = call.param("period");
        if (!period.isEmpty() && !period.equals("week") && !period.equals("month")) {
            throw new Api.Refusal(Api.BAD_PARAM, "period must be week or month");
        }
        List<JSONObject> books = ranked(api, type, period, call.intParam("category", 0), call.intParam("classifyID", 0));
        return new JSONObject().put("items", page(api, call.account, books, call.intParam("offset", 0), PAGE))
                .put("description", api.data.optJSONObject("ranks").optJSONObject(type).optString("description"));
    }

    private static JSONArray page(Api api, Accounts.Account account, List<JSONObject> books, int offset, int count)
            throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = Math.max(offset, 0); i < books.size() && i < offset + count; i++) {
            items.put(novel(api, account, books.get(i)));
        }
        return items;
    }

    /**
     * Books whose title or author holds the keyword (any case), of the category and classify, and
     * of the finish state (-1 all, 0 ongoing, 1 finished); a page of PAGE from offset.
     */
    private static JSONObject search(Api api, Api.Call call) throws JSONException {
        String key = call.param("key").trim().toLowerCase(Locale.ROOT);
        int category = call.intParam("category", 0);
        int classifyId = call.intParam("classifyID", 0);
        int finish = call.intParam("finish", -1);
        JSONArray all = api.data.optJSONArray("books");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject book = all.getJSONObject(i);
            boolean named = book.optString("title").toLowerCase(Locale.ROOT).contains(key)
                    || book.optString("author").toLowerCase(Locale.ROOT).contains(key);
            boolean state = finish < 0 || (book.optBoolean("finished") ? 1 : 0) == finish;
            if (named && state && inClassify(book, category, classifyId)) {
                found.add(book);
            }
        }
        return new JSONObject().put("items", page(api, call.account, found, call.intParam("offset", 0), PAGE));
    }

    /**
     * A book's detail: the book, its place in the rank lists of its category (the first rank type
     * that lists it, all time before week and month), and the other books of its category as
     * recommendations.
     */
    private static JSONObject detail(Api api, Api.Call call) throws JSONException {
        JSONObject book = requireBook(api, call, "novelID");
        int id = book.optInt("id");
        int category = book.optInt("category");
        JSONObject detail = novel(api, call.account, book);
        String[] periods = {"all", "week", "month"};
        for (int type = 0; type < RANK_TYPES.length && !detail.has("rank"); type++) {
            for (String period : periods) {
                List<JSONObject> books = ranked(api, RANK_TYPES[type], period, category, 0);
                if (books.contains(book)) {
                    detail.put("rank", new JSONObject().put("rankType", DETAIL_RANK_TYPES[type])
                            .put("category", category).put("classifyID", 0).put("period", period)
                            .put("ranking", books.indexOf(book) + 1));
                    break;
                }
            }
        }
        JSONArray recommendList = new JSONArray();
        JSONArray all = api.data.optJSONArray("books");
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other.optInt("category") == category && other.optInt("id") != id) {
                recommendList.put(novel(api, call.account, other));
            }
        }
        return new JSONObject().put("detail", detail.put("recommendList", recommendList));
    }

    static boolean holds(JSONArray numbers, int value) {
        for (int i = 0; i < numbers.length(); i++) {
            if (numbers.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** The position of a chapter in the book's list, or -1. */
    static int chapterAt(JSONObject book, int chapterIdx) {
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            if (chapters.optJSONObject(i).optInt("id") == chapterIdx) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A page of a book's chapters: count chapters after chapterIdx (order 0), or before it, latest
     * first (order 1; chapterIdx 0 starts from the last). A chapter from the book's lockFrom on costs
     * its price; it counts as bought when the account's "bought" map lists it under the book's id
     * (the buying routes keep that map). Its text is at the content host's path, which the reader
     * (audio) and the downloader (lyric) read; see chapter().
     */
    private static JSONObject chapters(Api api, Api.Call call) throws JSONException {
        JSONObject book = requireBook(api, call, "novelID");
        int id = book.optInt("id");
        JSONArray chapters = book.optJSONArray("chapters");
        int from = call.intParam("chapterIdx", 0);
        int count = call.intParam("count", chapters.length());
        boolean descending = "1".equals(call.param("order"));
        JSONArray list = new JSONArray();
        for (int n = 0; n < chapters.length() && list.length() < count; n++) {
            int i = descending ? chapters.length() - 1 - n : n;
            int chapterId = chapters.getJSONObject(i).optInt("id");
            if (descending ? (from > 0 && chapterId >= from) : chapterId <= from) {
                continue;
            }
            list.put(chapter(book, i, call.account));
        }
        return new JSONObject().put("chapters", list);
    }

    /**
     * The book's chapter at position i as the app's ChapterInfo reads it. A locked chapter the
     * account has not bought carries no content path: the content host is asked without a token,
     * so its text is given only to those told where it is.
     */
    static JSONObject chapter(JSONObject book, int i, Accounts.Account account) throws JSONException {
        int id = book.optInt("id");
        JSONArray chapters = book.optJSONArray("chapters");
        JSONObject chapter = chapters.getJSONObject(i);
        int chapterId = chapter.optInt("id");
        JSONArray bought = account == null ? null : account.map("bought").optJSONArray(String.valueOf(id));
        int lockFrom = book.optInt("lockFrom");
        int amount = lockFrom > 0 && chapterId >= lockFrom ? book.optInt("price") : 0;
        boolean isBought = amount > 0 && bought != null && holds(bought, chapterId);
        String path = amount == 0 || isBought ? contentPath(id, chapterId) : "";
        return new JSONObject().put("chapterIdx", chapterId).put("name", chapter.optString("title"))
                .put("amount", amount).put("isBuy", isBought ? 1 : 0).put("isPublished", 1).put("isAbnormal", 0)
                .put("audio", path).put("lyric", path)
                .put("previousChapterIdx", i > 0 ? chapters.getJSONObject(i - 1).optInt("id") : 0)
                .put("nextChapterIdx", i + 1 < chapters.length() ? chapters.getJSONObject(i + 1).optInt("id") : 0);
    }
}
