/*
 * Builds a book detail model from a response object. The book, its rank and its recommendations
 * come from the nested "detail" object, while meldeLor is read from the top level on its own. Each
 * field stays null when its part of the JSON is absent.
 */
package app.user

import com.pelnoren.audiobook.model.BookDetailRankData
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.pelnoren.audiobook.model.NovelInfo
import org.json.JSONObject

class BookDetail {
    var novelInfo: NovelInfo? = null
    var rank: BookDetailRankData? = null
    var recommendList: MutableList<NovelInfo>? = null
    var meldeLor: MeldeLorInfo? = null

    constructor(json: JSONObject?) {
        if (json != null) {
            val detail = json.optJSONObject("detail")
            if (detail != null) {
                novelInfo = NovelInfo(detail)
                val rankJson = detail.optJSONObject("rank")
                if (rankJson != null) {
                    rank = BookDetailRankData(rankJson)
                }
                val recommendArray = detail.optJSONArray("recommendList")
                // An absent or empty array leaves recommendList null rather than an empty list, so
                // readers must null-check it.
                if (recommendArray != null && recommendArray.length() > 0) {
                    recommendList = ArrayList()
                    for (i in 0 until recommendArray.length()) {
                        val item = NovelInfo(recommendArray.optJSONObject(i))
                        recommendList!!.add(item)
                    }
                }
            }
            val bag = json.optJSONObject("meldeLor")
            if (bag != null) {
                meldeLor = MeldeLorInfo(bag)
            }
        }
    }
}
