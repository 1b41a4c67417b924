/*
 * Parses the home page config JSON into an optional float window, a recommendation list and
 * meldeLor info, and each stays null when its key is absent or not of the expected JSON type.
 */
package app.user

import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.pelnoren.audiobook.model.TheaterRecommendEntity
import org.json.JSONObject

class HomePageConfig(jo: JSONObject?) {
    var floatWindow: FloatWindowInfo? = null
    var recommends: MutableList<TheaterRecommendEntity>? = null
    @JvmField
    var meldeLor: MeldeLorInfo? = null

    init {
        if (jo != null) {
            // subJo is reused later for the "meldeLor" object.
            var subJo = jo.optJSONObject("floatWindow")
            if (subJo != null) {
                floatWindow = FloatWindowInfo(subJo)
            }
            val ja = jo.optJSONArray("recommends")
            // A missing array leaves recommends null, while a present but empty array gives an
            // empty list.
            if (ja != null) {
                recommends = ArrayList()
                for (i in 0 until ja.length()) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed to the entity constructor as is.
                    val theater = TheaterRecommendEntity(ja.optJSONObject(i))
                    recommends?.add(theater)
                }
            }
            subJo = jo.optJSONObject("meldeLor")
            if (subJo != null) {
                meldeLor = MeldeLorInfo(subJo)
            }
        }
    }
}
