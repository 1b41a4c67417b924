package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The backend stand-in's routes of the app's NovelApi (app/user/NovelApi) for the shelf's reading
 * history: user/novel/history lists the account's play records of books (kept by NovelVideoRoutes
 * from the reader's novel/play reports), the latest first, and deletes them. A book of the shelf or
 * of the history carries its reading progress from that record (shelfNovel), which the favorites
 * list (NovelRoutes) sends too.
 */
final class NovelShelfRoutes {

    private NovelShelfRoutes() {
    }

    static void register(Api api) {
        api.user("GET", "user/novel/history", call -> {
            JSONObject plays = NovelVideoRoutes.plays(call.user(), NovelVideoRoutes.NOVEL);
            List<String> ids = new ArrayList<>();
            for (Iterator<String> it = plays.keys(); it.hasNext(); ) {
                ids.add(it.next());
            }
            // the records are kept in the order of their reports: the latest last
            Collections.reverse(ids);
            ids.sort((a, b) -> Integer.compare(plays.optJSONObject(b).optInt("time"), plays.optJSONObject(a).optInt("time")));
            JSONArray novels = new JSONArray();
            for (String id : ids) {
                JSONObject book = NovelRoutes.book(api, Integer.parseInt(id));
                if (book != null) {
                    novels.put(shelfNovel(api, call.account, book));
                }
            }
            return new JSONObject().put("novels", novels);
        });
        // the records of the books named (ids joined by commas), or of every book with "all"
        api.user("DELETE", "user/novel/history", call -> {
            JSONObject plays = NovelVideoRoutes.plays(call.user(), NovelVideoRoutes.NOVEL);
            String ids = call.required("novelIDs");
            List<String> names = new ArrayList<>();
            if ("all".equals(ids)) {
                for (Iterator<String> it = plays.keys(); it.hasNext(); ) {
                    names.add(it.next());
                }
            } else {
                for (String id : ids.split(",")) {
                    try {
                        names.add(String.valueOf(Integer.parseInt(id.trim())));
                    } catch (NumberFormatException e) {
                        throw new Api.Refusal(Api.BAD_PARAM, "not an id: " + id);
                    }
                }
            }
            for (String id : names) {
                plays.remove(id);
            }
            return new JSONObject();
        });
    }

    /**
     * A book as NovelRoutes.novel gives it, of type 1 (a book, whose local progress the shelf
     * keeps), with the account's last chapter read, its title and the share of the book read up
     * to it.
     */
    static JSONObject shelfNovel(Api api, Accounts.Account account, JSONObject book) throws JSONException {
        JSONObject novel = NovelRoutes.novel(api, account, book).put("type", 1);
        JSONObject record = account == null ? null
                : NovelVideoRoutes.plays(account, NovelVideoRoutes.NOVEL).optJSONObject(String.valueOf(book.optInt("id")));
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; record != null && i < chapters.length(); i++) {
            if (chapters.getJSONObject(i).optInt("id") == record.optInt("index")) {
                novel.put("lastChapterIdx", record.optInt("index"))
                        .put("lastChapterName", chapters.getJSONObject(i).optString("title"))
                        .put("readingProgress", (i + 1) / (double) chapters.length());
            }
        }
        return novel;
    }
}
