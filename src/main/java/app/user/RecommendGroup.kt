/*
 * Parses a titled group of recommended novels, one NovelInfo per entry of the "recommends" array.
 */
package app.user

import com.pelnoren.audiobook.model.NovelInfo
import org.json.JSONObject

class RecommendGroup {
    var title = ""
    var recommends = ArrayList<NovelInfo>()

    constructor(json: JSONObject?) {
        if (json != null) {
            title = json.optString("title")

            val json = json.optJSONArray("recommends")
            if (json != null) {
                val size = json.length()
                for (i in 0 until size) {
                    // getJSONObject throws for an entry that is not an object, which aborts the
                    // whole constructor.
                    recommends.add(NovelInfo(json.getJSONObject(i)))
                }
            }
        }
    }
}
