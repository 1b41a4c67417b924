/*
 * Connects the EpisodeView to its ContentPresenter model. View events become model calls, with the
 * view's tag cast to a Context, Activity or FragmentActivity, and lifecycle events are forwarded
 * to the view. onCreate must run first, because it registers this presenter as the model's
 * listener and hands the view to the model. As that listener, it receives payment vendor lists and
 * launches the web payment page. It also records that a purchase started, so that the next
 * onVisible starts polling user info. The source and sourceId seen by the last reportListen are
 * remembered and attached to later progress reports.
 */
package app.presenter

import app.language.LanguageHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audiobook.app.pay.WebPayWebActivity
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.pelnoren.audiobook.model.PayInfo
import app.user.CheckableItem
import app.user.PayInfoCache
import app.user.PaySource

class PlayPresenter : ContentPresenterBase(), ContentPresenter.Listener {
    /**
     * Set to true only after the payment activity has been started. onVisible consumes it once.
     */
    private var purchaseStarted = false
    /**
     * Empty until the first reportListen. Progress reports sent earlier carry this empty source
     * and a null sourceId.
     */
    private var source = ""
    private var sourceId: Int? = null
    /**
     * The casts throw ClassCastException if the model or view is not of the expected type.
     */
    override fun onCreate() {
        super.onCreate()
        (model as ContentPresenter).setListener(this)
        (model as ContentPresenter).attachView(mView as EpisodeView)
    }

    override fun onPause() {
        super.onPause()
        (mView as EpisodeView).pausePlayer()
    }

    override fun onStop() {
        super.onStop()
        (mView as EpisodeView).onPlayStop()
    }

    /**
     * Both paths hand the intent to the view. The boolean tells it whether the intent arrived on
     * an instance that already exists.
     */
    override fun onCreateWithIntent(intent: Intent?, createdFromHeap: Boolean, extra: Bundle?) {
        (mView as EpisodeView?)?.openIntent(intent, false)
    }

    override fun onNewIntent(intent: Intent?) {
        (mView as EpisodeView?)?.openIntent(intent, true)
    }

    /**
     * Four independent checks run in order: a pending recharge refreshes user info; a returning
     * purchase restarts the user-info loop with its counter reset; a pending flag claims the coin
     * reward and is cleared so it runs only once; and coin items are fetched only when
     * PayInfoCache is empty.
     */
    override fun onVisible() {
        super.onVisible()
        (mView as EpisodeView).let {
            if (it.consumeRechargeFlag()) {
                (model as ContentPresenter).openBuy(it.tag as Context?)
            }
        }
        if (purchaseStarted) {
            purchaseStarted = false
            (model as ContentPresenter).showShare((mView as EpisodeView).tag as Activity?, true)
        }
        (model as ContentPresenter).let {
            if (it.isPlaying()) {
                claimCoinReward()
                it.setFavorite(false)
            }
        }
        if (!PayInfoCache.hasPayInfo()) {
            (model as ContentPresenter).showLoadingDialog((mView as EpisodeView).tag as Context?)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (mView as EpisodeView).onRelease()
    }

    override fun loadBookData(
        videoId: Int,
        episodeIdx: Int?,
        source: String,
        sourceId: Int?,
        isOrdered: Boolean
    ) {
        (model as ContentPresenter).downloadEpisode(
            (mView as EpisodeView).tag as Context?,
            videoId, episodeIdx, source, sourceId, isOrdered
        )
    }

    /**
     * Wraps the single episode index in a one-element list for the buy request.
     */
    override fun loadChapter(bookId: Int, optionIndex: Int, isBought: Boolean) {
        (model as ContentPresenter).showEpisodes(
            (mView as EpisodeView).tag as Context?,
            bookId,
            listOf(optionIndex),
            isBought
        )
    }

    /**
     * Only records the flag in the model. It is acted on at the next onVisible.
     */
    override fun refreshBalance(isChecked: Boolean) {
        (model as ContentPresenter).setFavorite(isChecked)
    }

    override fun selectSpeed(position: Int) {
        (model as ContentPresenter).selectEpisode(position)
    }

    override fun loadEpisodeList(videoId: Int, enable: Boolean) {
        // Non-positive ids send no request.
        if (videoId > 0) {
            (model as ContentPresenter).showCoupon((mView as EpisodeView).tag as Context?, videoId, enable)
        }
    }

    override fun collectVideo(bookId: Int, source: String, sourceId: Int?, showList: Boolean) {
        // showList=true removes the book from favorites, and false adds it.
        if (showList) {
            (model as ContentPresenter).openEpisodeList((mView as EpisodeView).tag as Context?, bookId)
        } else {
            (model as ContentPresenter).openUrl((mView as EpisodeView).tag as Context?, bookId, source, sourceId)
        }
    }

    override fun reportListen(
        videoId: Int, //视频ID
        episodeIdx: Int, //章节index
        startDuration: Int, //开始时长
        loadDuration: Int, //加载时长
        isLocal: Boolean,
        source: String,
        sourceId: Int?
    ) {
        (model as ContentPresenter).reportPlay(
            videoId,
            episodeIdx,
            startDuration,
            loadDuration,
            isLocal,
            source,
            sourceId
        )
        // Saved after the play report so that reportPlayStats can attach the same source and
        // sourceId.
        this.source = source
        this.sourceId = sourceId
    }

    override fun reportPlayStats(
        videoId: Int, //视频ID
        episodeIdx: Int, //章节index
        startTime: Long, //开始时间
        stopTime: Long,
        listenedSeconds: Int, //播放时长
        isEnd: Boolean,
        extra: Map<Long, Float>?
    ) {
        (model as ContentPresenter).reportPlayProgress(
            videoId,
            episodeIdx,
            startTime,
            stopTime,
            listenedSeconds,
            isEnd,
            source,
            sourceId,
            extra
        )
    }

    /**
     * The reward toast uses the model's current coinAmount and is followed by a user-info refresh.
     */
    fun claimCoinReward() {
        (model as ContentPresenter).openRecharge((mView as EpisodeView).tag as Context?)
    }

    /**
     * Both purchase paths pass the item itself as the CheckableItem, so that onResult can pick the
     * matching intent extras.
     */
    override fun showPayResult(payInfo: PayInfo) {
        (model as ContentPresenter).requestData(
            (mView as EpisodeView).tag as Context?, payInfo.productId,
            payInfo
        )
    }

    override fun showMeldeLor(meldeLorInfo: MeldeLorInfo) {
        (model as ContentPresenter).requestData((mView as EpisodeView).tag as Context?, meldeLorInfo.productId, meldeLorInfo)
    }

    // 支付渠道信息拿到后的处理
    override fun onResult(payList: String, infoEntity: CheckableItem) {
        val intent = Intent((mView as EpisodeView).tag as Context?, WebPayWebActivity::class.java)
        // PayInfo sets the golden pay type and MeldeLorInfo sets the gift pay type. Each is put
        // into the intent as a Parcelable.
        if (infoEntity is PayInfo) {
            intent.putExtra("book_golden", infoEntity as Parcelable)
            intent.putExtra("pay_type", "pay_type_golden")
        } else if (infoEntity is MeldeLorInfo) {
            intent.putExtra("book_gift", infoEntity as Parcelable)
            intent.putExtra("pay_type", "pay_type_gift")
        } else {
            // Items that are neither PayInfo nor MeldeLorInfo open no payment page and leave
            // purchaseStarted unchanged.
            return
        }
        // Adds the language index, the raw vendor list string, the PAID_EPISODE source and the
        // view's episode title as the source id.
        intent.putExtra("currency_symbol", LanguageHelper.getInstance().languageIndex)
        intent.putExtra("pay_method_list", payList)
        intent.putExtra("pay_source", PaySource.PAID_EPISODE.value)
        intent.putExtra(
            "pay_source_id",
            (mView as EpisodeView).episodeTitle
        )
        intent.hasExtra("web_activity_pay")
        ((mView as EpisodeView).tag as FragmentActivity).startActivity(intent)
        // Set only after startActivity returns, so the next onVisible treats it as a return from
        // the payment page.
        purchaseStarted = true
    }
}
