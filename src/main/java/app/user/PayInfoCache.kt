/*
 * Keeps the pay info id and list in memory and fills them lazily from the persisted user config.
 * clear wipes both the memory copy and the persisted strings, so a later hasPayInfo finds nothing
 * to load.
 */
package app.user

import android.text.TextUtils
import app.config.AppConfig
import app.language.LanguageHelper
import com.pelnoren.audiobook.model.PayInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * 缓存充值信息对象
 */
object PayInfoCache {
    var payInfoId: String? = null
    var payInfoList: List<PayInfo>? = null
    fun clear() {
        val user = AppConfig.user()
        user.payInfoId = ""
        user.payInfoList = ""
        payInfoId = null
        payInfoList = null
    }

    /**
     * Reloads each value only when its memory copy is empty, and returns true only when the id is
     * non-empty and the list has at least one entry.
     */
    fun hasPayInfo(): Boolean {
        if (TextUtils.isEmpty(payInfoId)) {
            payInfoId = AppConfig.user().payInfoId
        }
        if (payInfoList == null || payInfoList!!.isEmpty()) {
            val info = AppConfig.user().payInfoList
            if (!info.isBlank()) {
                try {
                    val array = JSONArray(info)
                    // An empty JSON array leaves payInfoList null, so the next call parses the
                    // stored string again.
                    if (array.length() > 0) {
                        payInfoList = ArrayList()
                        val languageIndex = LanguageHelper.getInstance().languageIndex
                        for (i in 0 until array.length()) {
                            // Each entry is built with the current language index; if any step
                            // throws, the catch keeps the entries added so far.
                            val `object`: JSONObject = array.optJSONObject(i)
                            (payInfoList as ArrayList<PayInfo>).add(PayInfo(languageIndex, `object`))
                        }
                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
        }
        return !TextUtils.isEmpty(payInfoId) && payInfoList != null && !payInfoList!!.isEmpty()
    }
}
