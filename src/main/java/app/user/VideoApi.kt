/*
 * Wraps the video HTTP calls (favorites, watch history, episode lists and details, episode
 * purchases, recommendations and the home feed) and also sends a stop event for playback. Every
 * request method returns at once when its Context or Activity is null, so no callback fires.
 * Otherwise it builds an ApiRequest through a similar builder chain of path, HTTP method,
 * parameters where any, and loading mode, then executes it. Each anonymous handler pairs a
 * parseData, which turns the JSON object into the typed value its onSuccess takes, with an
 * onSuccess that passes that value to the matching callback interface. Failures go to the shared
 * onResult with code and message. Favorites and home parsing can also schedule the gift popup, and
 * purchases write the new balances into AppConfig before notifying.
 */
package app.user

import android.app.Activity
import android.content.Context
import app.config.AppConfig
import app.meldelor.ConfigManager
import method.HttpMethod
import network.LoadingMode
import task.DelayedTask
import app.util.AppLogger
import app.util.ToastUtils
import com.pelnoren.audiobook.app.http.ApiRequest
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeListEntity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.mayday.readit.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields; each call builds its own request and anonymous response handler, so one
 * instance can serve many calls.
 */
class VideoApi {
    /**
     * The flag is true only when the request carried lastPlayTime 0; failures arrive through the
     * inherited onResult.
     */
    interface FavoriteListCallback : ResultCallback {
        fun onLoaded(flag: Boolean, list: List<EpisodeVideoEntity>)
    }

    /**
     * Shared by fetchHistory, which calls onLoaded, and deleteHistory, which calls onDeleted with
     * the ids and isAll exactly as they were passed in.
     */
    interface HistoryCallback : ResultCallback {
        fun onLoaded(flag: Boolean, list: List<EpisodeVideoEntity>)
        fun onDeleted(list: List<Int>?, isAll: Boolean)
    }

    /**
     * onFavorited follows addFavorite with the added id; onCountUpdated follows removeFavorites
     * with the removed ids and the favoriteCount the server returns.
     */
    interface VideoFavoriteCallback : ResultCallback {
        fun onFavorited(videoId: Int)
        fun onCountUpdated(list: List<Int>, count: Int)
    }

    interface EpisodeListCallback : ResultCallback {
        fun onLoaded(t: EpisodeListEntity)
    }

    interface EpisodeDetailCallback : ResultCallback {
        fun onLoaded(t: EpisodeDetailEntity)
    }

    /**
     * onBought receives the episode list that was requested, not a list read from the response.
     */
    interface EpisodeBuyCallback : ResultCallback {
        fun onBought(list: List<Int>)
    }

    interface RecommendCallback : ResultCallback {
        fun onLoaded(t: HomePageConfig)
    }

    /**
     * The pair holds the flattened section list and the optional float window parsed by fetchHome.
     */
    interface HomeCallback : ResultCallback {
        fun onLoaded(t: Pair<List<VideoSection>, FloatWindowInfo?>)
    }

    /**
     * Needs an Activity rather than a Context because parsing may show the gift popup on it.
     */
    fun fetchFavorites(activity: Activity?, lastPlayTime: Int, callback: FavoriteListCallback?) {
        activity ?: return
        val params = hashMapOf("lastPlayTime" to lastPlayTime.toString())
        ApiRequest.Builder(activity, object : ApiRequest.DataCallback<List<EpisodeVideoEntity>>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: List<EpisodeVideoEntity>) {
                // lastPlayTime is captured from the call, so the flag reflects the request, not
                // anything in the response.
                callback?.onLoaded(lastPlayTime == 0, t)
            }

            // Runs before onSuccess, so the popup below is scheduled even when callback is null.
            override fun parseData(jobj: JSONObject?): List<EpisodeVideoEntity>? {
                val giftJson = jobj?.optJSONObject("meldeLor")
                val meldeLorInfo = if (null != giftJson) MeldeLorInfo(giftJson) else null
                // Pop up the gift bag when the server marks it to be shown
                if (null != meldeLorInfo && meldeLorInfo.isShow) {
                    // Scheduled through DelayedTask with a delay of 0, so showing happens in the
                    // task rather than inline in parsing; the source is stamped as AUTO_POPUP just
                    // before the popup is shown.
                    DelayedTask(0, {_, _, _ ->
                        meldeLorInfo.extraTextOne = PaySource.AUTO_POPUP.value
                        ConfigManager.getInstance().show(activity, activity, meldeLorInfo)
                    }).start()
                }
                // A null body or a missing videos array yields null instead of an empty list; an
                // empty array yields an empty list.
                val array = jobj?.optJSONArray("videos") ?: return null
                val list = ArrayList<EpisodeVideoEntity>()
                for (i in 0 until array.length()) {
                    val v = EpisodeVideoEntity(array.optJSONObject(i))
                    list.add(v)
                }
                return list
            }

        })
                .setTag("/v3/{}/video/favorites")
                .setListener(HttpMethod.GET)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .create()
                .execute()
    }

    /**
     * Same request shape as fetchFavorites against the history path, but with no gift popup, so a
     * Context is enough.
     */
    fun fetchHistory(context: Context?, lastPlayTime: Int, callback: HistoryCallback?) {
        context ?: return
        val params = hashMapOf("lastPlayTime" to lastPlayTime.toString())
        ApiRequest.Builder(context, object : ApiRequest.DataCallback<List<EpisodeVideoEntity>>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: List<EpisodeVideoEntity>) {
                // True only for lastPlayTime 0.
                callback?.onLoaded(lastPlayTime == 0, t)
            }

            override fun parseData(jobj: JSONObject?): List<EpisodeVideoEntity>? {
                val array = jobj?.optJSONArray("videos") ?: return null
                val list = ArrayList<EpisodeVideoEntity>()
                for (i in 0 until array.length()) {
                    val v = EpisodeVideoEntity(array.optJSONObject(i))
                    list.add(v)
                }
                return list
            }

        })
                .setTag("/v3/{}/video/history")
                .setListener(HttpMethod.GET)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .create()
                .execute()
    }

    /**
     * Sends a DELETE on the same path that fetchHistory reads; isAll is not sent to the server and
     * only comes back through onDeleted.
     */
    fun deleteHistory(context: Context?, list: List<Int>?, isAll: Boolean, callback: HistoryCallback?) {
        context ?: return
        val buffer = StringBuffer()
        // Joins ids with commas and no spaces, e.g. [3, 7, 9] becomes 3,7,9; a null or empty list
        // sends an empty videoIds value.
        list?.forEachIndexed { index, id ->
            if (index > 0) buffer.append(",")
            buffer.append(id)
        }
        val params = hashMapOf("videoIds" to buffer.toString())
        // SimpleCallback is used because nothing in the response body is read.
        ApiRequest.Builder(context, object : ApiRequest.SimpleCallback() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(jobj: Any) {
                // The base handler runs first, then the caller is told which ids were removed.
                super.onSuccess(jobj)
                callback?.onDeleted(list, isAll)
            }

        })
                .setTag("/v3/{}/video/history")
                .setListener(HttpMethod.DELETE)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_DEFAULT)
                .create()
                .execute()
    }

    /**
     * source is always sent; sourceId is optional and only added when non-null.
     */
    fun addFavorite(context: Context?, videoId: Int, source: String, sourceId: Int?, callback: VideoFavoriteCallback?) {
        context ?: return
        val params = hashMapOf("videoId" to videoId.toString(), "source" to source)
        if (null != sourceId) {
            params["sourceId"] = sourceId.toString()
        }
        ApiRequest.Builder(context, object : ApiRequest.SimpleCallback() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            // The response is ignored; success just echoes videoId back.
            override fun onSuccess(jobj: Any) {
                callback?.onFavorited(videoId)
            }
        })
                .setTag("/v3/{}/video/favorite")
                .setListener(HttpMethod.POST)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_DEFAULT)
                .create()
                .execute()
    }

    /**
     * Removes several ids in one DELETE on the same path that addFavorite POSTs to.
     */
    fun removeFavorites(context: Context?, videoIds: List<Int>, callback: VideoFavoriteCallback?) {
        context ?: return
        val buffer = StringBuffer()
        // Same comma join as deleteHistory, e.g. [12, 40] becomes 12,40.
        videoIds.forEachIndexed { index, id ->
            if (index > 0) buffer.append(",")
            buffer.append(id)
        }
        val params = hashMapOf("videoIds" to buffer.toString())
        ApiRequest.Builder(context, object : ApiRequest.DataCallback<Int>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: Int) {
                callback?.onCountUpdated(videoIds, t)
            }

            override fun parseData(jobj: JSONObject?): Int? {
                // optInt yields 0 when favoriteCount is absent or not a number; only a null body
                // gives null.
                return jobj?.optInt("favoriteCount")
            }
        })
                .setTag("/v3/{}/video/favorite")
                .setListener(HttpMethod.DELETE)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_DEFAULT)
                .create()
                .execute()
    }

    /**
     * isLoading selects HTTP_LOADING_DEFAULT when true and HTTP_LOADING_NONE when false, while
     * most other calls fix a single mode.
     */
    fun fetchEpisodeList(context: Context?, videoId: Int, isLoading: Boolean, callback: EpisodeListCallback?) {
        context ?: return
        val params = hashMapOf("videoId" to videoId.toString())
        ApiRequest.Builder(context, object : ApiRequest.DataCallback<EpisodeListEntity>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: EpisodeListEntity) {
                callback?.onLoaded(t)
            }

            override fun parseData(jobj: JSONObject?): EpisodeListEntity? {
                // A null body gives null; otherwise the whole object goes to EpisodeListEntity.
                return jobj?.let { EpisodeListEntity(it) }
            }
        })
                .setTag("/v3/{}/video/episode/list")
                .setListener(HttpMethod.GET)
                .setParams(params)
                .reset()
                .setResponseListener(if (isLoading) LoadingMode.HTTP_LOADING_DEFAULT else LoadingMode.HTTP_LOADING_NONE)
                .create()
                .execute()
    }

    fun fetchEpisode(context: Context?, videoId: Int, episodeIdx: Int?, source: String, sourceId: Int?, isLoading: Boolean, callback: EpisodeDetailCallback?) {
        context ?: return
        // videoId and source are always sent; sourceId and episodeIdx are added only when
        // non-null, e.g. episodeIdx null with sourceId 2 sends videoId, source and sourceId but no
        // episodeIdx.
        val params = hashMapOf("videoId" to videoId.toString(), "source" to source)
        sourceId?.let { params["sourceId"] = it.toString() }
        episodeIdx?.let { params["episodeIdx"] = it.toString() }
        ApiRequest.Builder(context, object : ApiRequest.DataCallback<EpisodeDetailEntity>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: EpisodeDetailEntity) {
                // autoFavorite 1 shows the auto-add tip before the callback runs; any other value
                // skips it.
                if (t.autoFavorite == 1) {
                    ToastUtils.showToast(R.string.player_auto_add_collect_tip)
                }
                callback?.onLoaded(t)
            }

            override fun parseData(jobj: JSONObject?): EpisodeDetailEntity? {
                return jobj?.let { EpisodeDetailEntity(it) }
            }
        })
                .setTag("/v3/{}/video/episode")
                .setListener(HttpMethod.GET)
                .setParams(params)
                .reset()
                .setResponseListener(if (isLoading) LoadingMode.HTTP_LOADING_DEFAULT else LoadingMode.HTTP_LOADING_NONE)
                .create()
                .execute()
    }

    fun buyEpisodes(context: Context?, videoId: Int, episodeIds: List<Int>, isAutoBuy: Boolean, callback: EpisodeBuyCallback?) {
        context ?: return
        val buffer = StringBuffer()
        episodeIds.forEachIndexed { index, idx ->
            if (index > 0) buffer.append(",")
            buffer.append(idx)
        }
        // Example: videoId 12, episodeIds [4, 5] and isAutoBuy true send bulkEpisodesIdx 4,5,
        // videoId 12 and isAutoBuy 1.
        val params = hashMapOf("bulkEpisodesIdx" to buffer.toString(), "videoId" to videoId.toString(), "isAutoBuy" to (if (isAutoBuy) 1 else 0).toString())
        ApiRequest.Builder(context, object : ApiRequest.DataCallback<AccountBalance>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: AccountBalance) {
                // Balances are written into AppConfig before onBought, so a callback that reads
                // AppConfig sees the post-purchase values.
                AppConfig.getInstance().coinBalance = t.coinBalance
                AppConfig.getInstance().couponBalance = t.couponBalance
                // Same autoFavorite tip rule as fetchEpisode.
                if (t.autoFavorite == 1) {
                    ToastUtils.showToast(R.string.player_auto_add_collect_tip)
                }
                callback?.onBought(episodeIds)
            }

            override fun parseData(jobj: JSONObject?): AccountBalance? {
                return jobj?.let { AccountBalance(it) }
            }
        })
                .setTag("/v3/{}/video/episode/buy")
                .setListener(HttpMethod.POST)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_DEFAULT)
                .create()
                .execute()
    }

    /**
     * Makes no ApiRequest: it builds a JSON payload and hands it to EventReporter as a videoStop
     * event, so it takes no Context and has no callback.
     */
    fun reportVideoStop(videoId: Int, episodesIdx: Int,
                        startTime: Long, duration: Long,
                        playDuration: Int, isDone: Boolean,
                        source: String, sourceId: Int?, playSpeedMap: HashMap<Long, Any?>?) {
        val param = JSONObject()
        try {
            param.put("videoId", videoId)
            param.put("episodesIdx", episodesIdx)
            param.put("startTime", startTime)
            // The duration argument is sent under the key stopDuration.
            param.put("stopDuration", duration)
            param.put("playDuration", playDuration)
            // The boolean goes out as 1 or 0.
            param.put("isDone", if (isDone) 1 else 0)
            param.put("source", source)
            sourceId?.let {
                param.put("sourceId", it)
            }
            // Each map entry becomes one object, e.g. {3000 to 1.5} gives [{duration: 3000, speed:
            // 1.5}]; a null or empty map leaves playSpeeds out entirely. Entry order follows
            // HashMap iteration, not insertion.
            playSpeedMap?.let { map ->
                if (map.isNotEmpty()) {
                    val list = JSONArray()
                    for (key in map.keys) {
                        val modelJson = JSONObject()
                        modelJson.put("duration", key)
                        // org.json drops a key whose value is null, so a null speed leaves that
                        // entry with only duration.
                        modelJson.put("speed", map[key])
                        list.put(modelJson)
                    }
                    param.put("playSpeeds", list)
                }
            }
        } catch (e: JSONException) {
            // A JSON error is only printed; the fields put before it are still logged and reported
            // below.
            e.printStackTrace()
        }
        AppLogger.logDebug("log_event_video", "stop-->$param")
        EventReporter.getInstance().reportEvent2("videoStop", param)
    }

    /**
     * Takes no parameters, so setParams is skipped; the whole body becomes a HomePageConfig.
     */
    fun fetchRecommends(context: Context?, callback: RecommendCallback?) {
        context ?: return
        ApiRequest.Builder(context, object : ApiRequest.DataCallback<HomePageConfig>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: HomePageConfig) {
                callback?.onLoaded(t)
            }

            override fun parseData(jobj: JSONObject?): HomePageConfig? {
                return jobj?.let { HomePageConfig(it) }
            }

        })
                .setTag("/v3/{}/video/recommends")
                .setListener(HttpMethod.GET)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .create()
                .execute()
    }

    /**
     * Needs an Activity for the same gift-popup reason as fetchFavorites.
     */
    fun fetchHome(activity: Activity?, callback: HomeCallback?) {
        activity ?: return
        ApiRequest.Builder(activity, object : ApiRequest.DataCallback<Pair<List<VideoSection>, FloatWindowInfo?>>() {

            override fun onFailure(code: Int, message: String?) {
                callback?.onResult(code, message)
            }

            override fun onSuccess(t: Pair<List<VideoSection>, FloatWindowInfo?>) {
                callback?.onLoaded(t)
            }

            override fun parseData(jobj: JSONObject?): Pair<List<VideoSection>, FloatWindowInfo?>? {
                jobj ?: return null
                val sectionList = ArrayList<VideoSection>()
                // Each recommends entry adds two sections: a title-only one from its name, then
                // one built from the full object. For example, two entries yield four sections in
                // title, content, title, content order. A missing or empty array leaves the list
                // empty.
                val recomArray = jobj.optJSONArray("recommends")
                if (null != recomArray && recomArray.length() > 0) {
                    for (i in 0 until recomArray.length()) {
                        val recomJson = recomArray.optJSONObject(i)
                        val sectionTitle = recomJson.optString("name")
                        sectionList.add(VideoSection(sectionTitle))
                        sectionList.add(VideoSection(recomJson))
                    }
                }
                // Same gift-popup check and delayed show as in fetchFavorites, run during parsing
                // before onSuccess.
                val giftJson = jobj.optJSONObject("meldeLor")
                val meldeLorInfo = if (null != giftJson) MeldeLorInfo(giftJson) else null
                // Pop up the gift bag when the server marks it to be shown
                if (null != meldeLorInfo && meldeLorInfo.isShow) {
                    DelayedTask(0, {_, _, _ ->
                        meldeLorInfo.extraTextOne = PaySource.AUTO_POPUP.value
                        ConfigManager.getInstance().show(activity, activity, meldeLorInfo)
                    }).start()
                }
                val floatJson = jobj.optJSONObject("floatWindow")
                // floatWindow is optional; when it is absent the pair carries null.
                val floatWindowInfo = floatJson?.let { FloatWindowInfo(it) }
                // A body with neither key still yields a non-null pair of an empty list and null.
                return Pair(sectionList, floatWindowInfo)
            }
        })
                .setTag("/v3/{}/video/home")
                .setListener(HttpMethod.GET)
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .reset()
                .create()
                .execute()
    }
}
