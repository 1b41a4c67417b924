/*
 * Serves as the data layer for the episode player. It wraps calls to VideoApi, AccountApi,
 * NovelApi and PaymentApi and passes each asynchronous result to the attached EpisodeView, or, for
 * payment vendor lists, to the registered Listener. attachView and setListener must run before any
 * request, because every callback goes through a null-safe call and results that arrive earlier
 * are dropped. Three fields hold state shared across calls: a boolean read through isPlaying, a
 * retry counter for polling user info, and a coin amount used by the balance dialog and the reward
 * toast. openRecharge calls openBuy after it succeeds, so a reward claim ends with a user-info
 * refresh.
 */
package app.presenter

import app.language.LanguageHelper
import android.app.Activity
import android.content.Context
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeListEntity
import com.pelnoren.audiobook.model.UserInfo
import com.mayday.readit.R
import app.util.ApiErrorHandler
import app.util.ToastUtils
import app.config.AppConfig
import org.json.JSONException
import org.json.JSONObject
import app.user.AccountApi
import app.user.CheckableItem
import app.user.EventReporter
import app.user.NovelApi
import app.user.PaySource
import app.user.PaymentApi
import app.user.PaymentItemEntity
import app.user.VideoApi
import task.DelayedTask

class PlayDataModel : ContentPresenter {

    /**
     * Every callback reaches the view through view?., so results that arrive before attachView
     * runs are ignored.
     */
    private var view: EpisodeView? = null
    /**
     * Receives only the vendor-list results from requestData.
     */
    private var callback: ContentPresenter.Listener? = null
    /**
     * Written by setFavorite and returned by isPlaying. PlayPresenter reads it in onVisible to
     * claim the coin reward once, then clears it.
     */
    private var pendingPlayLog = false
    /**
     * Counts the user-info loads in the showShare loop. It is reset to 0 only when countdown is
     * true.
     */
    private var retryCount = 0
    /**
     * Holds whichever value was written last: either selectEpisode's index or the rewardCoin of
     * the last loaded episode detail.
     */
    private var coinAmount = 0
    /**
     * Each API object is created lazily on first use and then reused for as long as this model
     * lives.
     */
    private val episodeManager: VideoApi by lazy {
        VideoApi()
    }
    private val userManager: AccountApi by lazy {
        AccountApi()
    }
    private val coinManager: NovelApi by lazy {
        NovelApi()
    }
    private val productManager: PaymentApi by lazy {
        PaymentApi()
    }

    /**
     * Both addFavorite and removeFavorites share this callback. Errors go to onRequestError, a
     * count update is reported as a cancelled collect, and a favorite is reported as an auto
     * collect.
     */
    private val episodeCallback = object :
        VideoApi.VideoFavoriteCallback {
        override fun onResult(code: Int, resMsg: String?) {
            view?.onRequestError(code, resMsg)
        }

        override fun onCountUpdated(videoIds: List<Int>, countItems: Int) {
            view?.onCollectCancelled()
        }

        override fun onFavorited(position: Int) {
            view?.onAutoCollected()
        }
    }

    override fun setListener(callback: ContentPresenter.Listener) {
        this.callback = callback
    }

    override fun attachView(view: EpisodeView) {
        this.view = view
    }

    /**
     * If the context is null, nothing is requested. If a success returns a null payList, the
     * listener is not called either, so no payment page opens.
     */
    override fun requestData(context: Context?, productId: String, infoEntity: CheckableItem) {
        if (context != null) {
            productManager.getVendorList(context, productId, object : PaymentApi.VendorListCallback {
                override fun onSuccess(payList: String?) {
                    payList?.let {
                        callback?.onResult(it, infoEntity)
                    }
                }

                override fun onFailure(code: Int, resMsg: String?) {
                    view?.onRequestError(code, resMsg)
                }

            })
        }
    }

    override fun reportPlay(
        videoId: Int, //视频id
        episodeIdx: Int, //章节index
        startDuration: Int, //开始时长
        loadDuration: Int, //加载时长
        isLocal: Boolean,
        source: String,
        sourceId: Int?
    ) {
        // The sourceId key is added only when it is non-null. If a put throws, the exception is
        // printed and the event is still sent with whatever keys were added before the failure.
        val eventParams = JSONObject()
        try {
            eventParams.put("videoId", videoId)
            eventParams.put("episodesIdx", episodeIdx)
            eventParams.put("startDuration", startDuration)
            eventParams.put("loadDuration", loadDuration)
            eventParams.put("isLocalLoad", -1)
            eventParams.put("source", source)
            sourceId?.let {
                eventParams.put("sourceId", it)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent2("videoPlay", eventParams)
    }

    override fun reportPlayProgress(
        videoId: Int, //视频id
        episodeIdx: Int, //章节index
        startTime: Long,
        endTime: Long,
        playedDuration: Int, //播放时长
        isFinished: Boolean,
        source: String,
        sourceId: Int?,
        extra: Map<Long, Float>?
    ) {
        // When extra is non-null, it is copied into a new HashMap<Long, Any?> before being passed
        // on. A null extra is passed as null.
        episodeManager.reportVideoStop(
            videoId,
            episodeIdx,
            startTime,
            endTime,
            playedDuration,
            isFinished,
            source,
            sourceId,
            extra?.let { HashMap<Long, Any?>(it) }
        )
    }

    override fun openEpisodeList(context: Context?, bookId: Int) {
        if (context != null) {
            // Removes just this one bookId. On success, episodeCallback reports the removal as
            // onCollectCancelled.
            episodeManager.removeFavorites(context, listOf(bookId), episodeCallback)
        }
    }

    override fun setFavorite(isOrderStart: Boolean) {
        pendingPlayLog = isOrderStart
    }

    override fun isPlaying(): Boolean {
        return pendingPlayLog
    }

    /**
     * The counter is incremented before the activity null check, so countdown=true makes the first
     * attempt run with retryCount 1.
     */
    override fun showShare(activity: Activity?, countdown: Boolean) {
        if (countdown) {
            retryCount = 0
        }
        retryCount++
        if (activity != null) {
            userManager.loadUserInfo(
                activity,
                true,
                false,
                object : AccountApi.UserInfoListener {
                    // When the user is logged out, the loop stops with onUnlockStateChanged.
                    // Otherwise it retries after 3000 ms while retryCount < 3, so the loads run at
                    // counts 1, 2 and 3, and the one at 3 schedules nothing more. A finishing
                    // activity or an onFailure also ends the loop.
                    override fun onUserInfoLoaded(userInfo: UserInfo?, userLogout: Boolean) {
                        if (userLogout) {
                            view?.onUnlockStateChanged()
                        } else if (retryCount < 3) {
                            // 3秒后重试，最多3次
                            DelayedTask(0) { _, _, _ ->
                                if (!activity.isFinishing) {
                                    showShare(activity, false)
                                }
                            }.start(3000)
                        }
                    }

                    override fun onFailure(code: Int, resMsg: String?) {}
                })
        }
    }

    override fun selectEpisode(index: Int) {
        coinAmount = index
    }

    override fun downloadEpisode(
        context: Context?, //上下文
        videoId: Int, //视频id
        episodeIdx: Int?, //章节index
        source: String,
        sourceId: Int?,
        isOrdered: Boolean
    ) {
        if (context != null) {
            episodeManager.fetchEpisode(
                context, videoId, episodeIdx, source, sourceId,
                isOrdered, object : VideoApi.EpisodeDetailCallback {
                    override fun onLoaded(detailEntity: EpisodeDetailEntity) {
                        // Stores both balances globally first, then overwrites coinAmount with
                        // rewardCoin so the balance dialog below shows this episode's reward.
                        AppConfig.getInstance().setCouponBalance(detailEntity.couponBalance)
                        AppConfig.getInstance().setCoinBalance(detailEntity.coinBalance)
                        coinAmount = detailEntity.rewardCoin
                        // The flag is true when no index was requested or the source is "reload".
                        // For example, (null, "home") gives true and (5, "home") gives false.
                        view?.showEpisodeDetail(
                            detailEntity, episodeIdx == null || source == "reload"
                        )
                        if (detailEntity.isEject) {
                            view?.showBalanceDialog(coinAmount)
                        }
                    }

                    override fun onResult(code: Int, resMsg: String?) {
                        view?.onRequestError(code, resMsg)
                        // The per-episode failure callback fires only when a specific index was
                        // requested.
                        episodeIdx?.apply {
                            view?.onEpisodeLoadFailed(this)
                        }
                    }
                })
        }
    }

    override fun openRecharge(context: Context?) {
        if (context != null) {
            // On success, shows a toast formatted with the current coinAmount and then refreshes
            // user info through openBuy. On error, only an error toast is shown.
            coinManager.submitAppraise(context, true, object : NovelApi.AppraiseCallback {
                override fun onSuccess() {
                    ToastUtils.showText(context.getString(R.string.have_get_any_coin, coinAmount))
                    openBuy(context)
                }

                override fun onError(code: Int, resMsg: String?) {
                    ApiErrorHandler.showErrorToast(code, resMsg)
                }
            })
        }
    }

    override fun showCoupon(context: Context?, videoId: Int, loadList: Boolean) {
        if (context != null) {
            // loadList is passed through unchanged to both the request and showEpisodeInfo.
            episodeManager.fetchEpisodeList(
                context,
                videoId,
                loadList,
                object : VideoApi.EpisodeListCallback {
                    override fun onLoaded(entity: EpisodeListEntity) {
                        view?.showEpisodeInfo(entity, loadList)
                    }

                    override fun onResult(code: Int, resMsg: String?) {
                        view?.onRequestError(code, resMsg)
                    }
                })
        }
    }

    override fun showEpisodes(context: Context?, videoId: Int, episodeIds: List<Int>, isBought: Boolean) {
        if (context != null) {
            // The view receives the list of ids returned by the server, not the ids that were
            // requested.
            episodeManager.buyEpisodes(
                context,
                videoId,
                episodeIds,
                isBought,
                object : VideoApi.EpisodeBuyCallback {
                    override fun onBought(list: List<Int>) {
                        view?.onEpisodesUnlocked(list)
                    }

                    override fun onResult(code: Int, resMsg: String?) {
                        view?.onRequestError(code, resMsg)
                    }
                })
        }
    }

    override fun showLoadingDialog(context: Context?) {
        if (context != null) {
            // Loads coin items for the current language index and the VIDEO source. The returned
            // list is not read: a success only refreshes the dialog, and a failure is silently
            // ignored.
            productManager.getCoinItems(
                context,
                LanguageHelper.getInstance().languageIndex,
                PaySource.VIDEO, object : PaymentApi.CoinItemCallback {
                    override fun onSuccess(list: PaymentItemEntity?) {
                        view?.refreshEpisodeDialog()
                    }

                    override fun onFailure(code: Int, resMsg: String?) {

                    }

                })
        }
    }

    override fun openBuy(context: Context?) {
        if (context != null) {
            // The view is notified in every loaded case, whether or not the user logged out or
            // userInfo is null. Failures notify nothing.
            userManager.loadUserInfo(context, true, false, object : AccountApi.UserInfoListener {
                override fun onUserInfoLoaded(userInfo: UserInfo?, userLogout: Boolean) {
                    view?.onUnlockStateChanged()
                }

                override fun onFailure(code: Int, resMsg: String?) {
                }

            })
        }
    }

    override fun openUrl(context: Context?, bookId: Int, source: String, sourceId: Int?) {
        if (context != null) {
            // Success and error reporting go through the shared episodeCallback.
            episodeManager.addFavorite(context, bookId, source, sourceId, episodeCallback)
        }
    }
}
