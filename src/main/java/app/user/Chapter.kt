/*
 * Parses one chapter: its index, a name passed through LanguageHelper's text conversion, and its
 * bookmarks as BookmarkDataItem objects.
 */
package app.user

import app.language.LanguageHelper
import com.pelnoren.audiobook.model.BookmarkDataItem
import org.json.JSONObject

class Chapter {
    var chapterIdx = 0
    var name = ""
    var bookmarks: MutableList<BookmarkDataItem>? = null

    constructor(json: JSONObject?) {
        if (json != null) {
            chapterIdx = json.optInt("chapterIdx")
            name = LanguageHelper.getInstance().convertText(json.optString("name"))

            try {
                // getJSONArray throws when "bookmarks" is missing or not an array, and the catch
                // then leaves bookmarks null. A bad entry mid-loop leaves only the entries before
                // it.
                val bookmarks = json.getJSONArray("bookmarks")
                if (bookmarks.length() > 0) {
                    this.bookmarks = mutableListOf()
                    for (i in 0 until bookmarks.length()) {
                        this.bookmarks?.add(BookmarkDataItem(bookmarks.getJSONObject(i)))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
