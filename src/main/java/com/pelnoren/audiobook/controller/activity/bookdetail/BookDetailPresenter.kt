/*
 * Presents the book detail screen by forwarding view requests to the model, relaying the model's
 * results back to the page view, and reporting user events. onCreate registers this presenter as
 * the model's listener and gives the model the view, so model results reach the screen only after
 * that call. Between onStart and onStop it listens to ChapterDownloader for progress, and onStop
 * also stops the downloader when no ReadActivity is tracked. It also lays out the title's state
 * line, shortening long category names to fit the screen width, and drives the rating and download
 * dialogs.
 */
package com.pelnoren.audiobook.controller.activity.bookdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.user.BookDetail
import app.user.EventReporter
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import app.dialog.DownloadBookDialog
import app.dialog.RatingDialog
import app.download.ChapterDownloader
import org.json.JSONException
import org.json.JSONObject
import app.meldelor.CallbackHost
import contract.BasePresenter
import screen.ScreenUtil
import app.util.ActivityTracker
import app.util.CountFormatter
import app.util.DensityUtils
import app.util.ToastUtils

class BookDetailPresenter : BasePresenter(), BookDetailView.BookDetailListener {
    /**
     * Lazy, so the same listener instance is added in onStart and removed in onStop. Progress is
     * ignored once the activity is finishing.
     */
    private val downloadListener by lazy { ChapterDownloader.DownloadListener { novelId, downloaded, total ->
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (!activity.isFinishing) {
            mView.onDownloadChanged(novelId, downloaded, total)
        }
    } }

    override fun onCreate() {
        super.onCreate()
        model.setListener(this)
        model.attachView(mView)
    }

    override fun onStart() {
        super.onStart()
        ChapterDownloader.getInstance().addListener(downloadListener)
    }

    override fun onStop() {
        super.onStop()
        ChapterDownloader.getInstance().removeListener(downloadListener)
        // Downloads keep running while a ReadActivity is tracked. Otherwise the view is told to
        // cancel and the shared downloader is stopped.
        if (!ActivityTracker.hasActivity(ReadActivity::class.java)) {
            mView.onDownloadCancel()
            ChapterDownloader.getInstance().stop()
        }
    }

    override fun onPause() {
        super.onPause()
        mView.stopBanner()
        // Clears the presenter held by BookDetailKtActivity each time the screen pauses.
        BookDetailKtActivity.setPresenter(null)
    }

    override fun onNewIntent(intent: Intent?, isChangeLaunchMode: Boolean, options: Bundle?) {
        mView?.parseIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        mView?.parseIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Data is refreshed on every resume, not only the first.
        mView.refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mView.unregisterEvents()
    }

    /**
     * Only reports the event. The favorite change itself goes through onFavoriteToggled.
     */
    override fun onFavoriteClicked(source: String, bookId: Int) {
        val payload = JSONObject()
        try {
            payload.put("from", source)
            payload.put("novelId", bookId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent("novel:favorites", payload)
    }

    override fun onDetailOpened(novelId: Int, from: String?, id: Int) {
        val payload = JSONObject()
        try {
            payload.put("from", from)
            payload.put("novelId", novelId)
            payload.put("id", id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent("novel:detail", payload)
    }

    override fun onRecommendExposed(recommendIdList: MutableList<*>) {
        model.reportRecommendExposure(recommendIdList)
    }

    override fun onDetailAction(action: String) {
        model.reportDetailAction(action)
    }

    override fun onRankOperate(
        novelIds: String?,
        period: String?,
        rankTypeKey: String?,
        category: String?,
        classifyId: String?,
        rank: String?,
        rankOp: String?,
        chapterId: String?
    ) {
        model.reportRankOperate(
            mView.onProvideViewInstance<Context>(),
            novelIds,
            period,
            rankTypeKey,
            category,
            classifyId,
            rank,
            rankOp,
            chapterId
        )
    }

    /**
     * The model callbacks below are relayed to the view, with only rating errors filtered.
     */
    override fun onFavoriteChanged(novelId: Int, shouldFavorite: Boolean, showToast: Boolean) {
        mView.onShelfChanged(novelId, shouldFavorite, showToast)
    }

    override fun onFavoriteError(code: Int, message: String?, showToast: Boolean) {
        // Favorite errors are passed to the view's onDownloadStatus together with the showToast
        // flag.
        mView.onDownloadStatus(code, message, showToast)
    }

    override fun onDetailLoaded(entity: BookDetail) {
        mView.onBookDetailLoaded(entity)
    }

    override fun onDetailError(code: Int, message: String?) {
        mView.onLoadError(code, message)
    }

    override fun onRatingSuccess(rating: Int, novelId: Int) {
        mView.onRateLoaded(rating, novelId)
    }

    override fun onRatingError(code: Int, message: String?, showToast: Boolean) {
        // Errors from submitRating always arrive with showToast set to true, so they always reach
        // onApiError.
        if (showToast) {
            mView.onApiError(code, message)
        }
    }

    override fun onTitleLayout(detailInfo: NovelInfo?, textPaint: TextPaint?) {
        val context: FragmentActivity = mView.onProvideViewInstance()
        // The activity is fetched before the null checks. With a null paint or info, nothing is
        // laid out.
        if (textPaint == null || detailInfo == null) return
        val marker = if (detailInfo.isFinish) context.getString(R.string.home_page_head_end) else context.getString(R.string.home_page_head_serial)
        val classifyEmpty = TextUtils.isEmpty(detailInfo.classifyName)
        // The separator is added only when a category name exists. For example, a finished book
        // with no category gets just the end marker.
        val prefix = marker + if (classifyEmpty) "" else " \u00b7 "
        var classifyName = if (classifyEmpty) "" else detailInfo.classifyName
        val wordNumber = CountFormatter.formatCount(detailInfo.publishWords.toFloat())
        // Names of 10 characters or fewer are never shortened. For longer names, maxWidth is the
        // screen width minus 48dp.
        if (!classifyEmpty && classifyName.length > 10) {
            val maxWidth = ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(48f)
            val overflows = textPaint.measureText(prefix + context.getString(R.string.book_detail2_state, classifyName, wordNumber)) > maxWidth
            if (overflows) {
                // Shorten the category name until the state line fits the available width
                for (length in classifyName.length downTo 11) {
                    val candidate = classifyName.substring(0, length) + "\u2026"
                    if (maxWidth > textPaint.measureText(prefix + context.getString(R.string.book_detail2_state, candidate, wordNumber))) {
                        classifyName = candidate
                        break
                    }
                }
            }
        }
        val stateText = context.getString(R.string.book_detail2_state, classifyName, wordNumber)
        mView.parseNovelTexts(detailInfo.name, prefix, stateText)
    }

    override fun onChapterListRequested(novelId: Int) {
        // The model reports only the first chapter of the list back to the view.
        model?.loadChapterList(mView?.onProvideViewInstance<FragmentActivity>(), novelId, 1)
    }

    override fun onFavoriteToggled(novelInfo: NovelInfo?, showToast: Boolean) {
        novelInfo?.let {
            // Requests the opposite of the current favorite state. The result returns through
            // onFavoriteChanged or onFavoriteError.
            model.setFavorite(mView.onProvideViewInstance<Context>(), it.novelId, !it.isFavorite, showToast)
        }
    }

    override fun onReadRecordRequested(novelId: Int) {
        model?.loadReadRecord(novelId)
    }

    override fun onDownloadRequested(novelId: Int, downloadUrl: String) {
        model?.downloadChapter(novelId, downloadUrl)
    }

    override fun onDetailRequested(novelId: Int) {
        model.loadNovelDetail(mView.onProvideViewInstance<Context>(), novelId)
    }

    override fun onRatingRequested(bookId: Int, novelInfo: NovelInfo?) {
        novelInfo?.let {
            val dialog = RatingDialog.newInstance(mView.onProvideViewInstance<FragmentActivity>(),
                if (it.lastMark > 0) it.lastMark else bookId,
                object : RatingDialog.RatingCallback {
                    // The rating is submitted for the captured novelInfo's id, and success reaches
                    // the view through onRatingSuccess.
                    override fun onRatingSubmitted(rating: Int) {
                        val id = it.novelId
                        model.submitRating(mView.onProvideViewInstance<Context>(), id, rating)
                    }
                }
            )
            CallbackHost.attach(dialog).show()
        }
    }

    override fun onDownloadClicked(novelInfo: NovelInfo?, showToast: Boolean) {
        novelInfo?.let {
            val activity: FragmentActivity = mView.onProvideViewInstance()
            // Unpublished books only show the off-shelf toast.
            if (!it.isPublished) {
                ToastUtils.showText(activity.getString(R.string.novel_off_shelf))
                return
            }
            // No dialog appears when the downloader's bookId already equals this novel.
            if (ChapterDownloader.getInstance().bookId == it.novelId) return
            if (showToast) return
            val dialog = DownloadBookDialog.newInstance(activity)
            dialog.setCallback(object : DownloadBookDialog.DownloadCallback {
                override fun onDownload() {
                    // A book not yet favorited is first favorited with showToast true, and the
                    // dialog closes without downloading. The download starts only when isFavorite
                    // is already true.
                    if (!it.isFavorite) {
                        onFavoriteToggled(it, true)
                        dialog.dismissDialog()
                        return
                    }
                    ToastUtils.showText(activity.getString(R.string.novel_downloading))
                    ChapterDownloader.getInstance().downloadBook(it.novelId)
                    dialog.dismissDialog()
                }
            })
            dialog.show()
        }
    }
}
