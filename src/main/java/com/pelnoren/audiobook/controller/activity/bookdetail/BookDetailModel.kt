/*
 * Implements the data side of the book detail screen: each request goes through NovelApi,
 * BookShelfManager or ChapterFileStore. Detail, favorite and rating results return to the
 * listener, while first chapter, read record, chapter intro and empty state go straight to the
 * attached page view. Both receivers are nullable and stay null until setListener and attachView
 * are called, so results that arrive earlier are dropped. The report methods only build JSON
 * payloads and pass them to EventReporter.
 */
package com.pelnoren.audiobook.controller.activity.bookdetail

import android.content.Context
import android.text.TextUtils
import app.user.BookDetail
import app.user.EventReporter
import app.user.NovelApi
import com.pelnoren.audiobook.model.ChapterInfo
import com.mayday.readit.R
import app.db.BookShelfManager
import app.filecache2.ChapterFileStore
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import contract.BookDetailView as BookDetailPageView
import task.DelayedTask
import app.util.ToastUtils

class BookDetailModel : BookDetailView {
    private var listener: BookDetailView.BookDetailListener? = null
    /**
     * Page view that gets chapter, record and intro results directly, without going through the
     * listener.
     */
    private var bookDetailView: BookDetailPageView? = null
    /**
     * Created on first use, so a model that never makes a request never builds a NovelApi.
     */
    private val novelApi by lazy { NovelApi() }

    override fun setListener(callback: BookDetailView.BookDetailListener) {
        this.listener = callback
    }

    override fun attachView(view: BookDetailPageView) {
        this.bookDetailView = view
    }

    override fun loadNovelDetail(context: Context?, novelId: Int) {
        // A null context ends the call silently, and no error reaches the listener.
        if (context == null) return
        novelApi.fetchNovelDetail(context, novelId, false, object : NovelApi.NovelDetailCallback {
            override fun onLoaded(entity: BookDetail) {
                listener?.onDetailLoaded(entity)
            }

            override fun onError(code: Int, message: String?) {
                listener?.onDetailError(code, message)
            }
        })
    }

    override fun loadChapterList(context: Context?, novelId: Int, sortType: Int) {
        if (context == null) return
        novelApi.getChapterList(context, novelId, 0, sortType, 0, true, false, false, object : NovelApi.ChapterListCallback {
            override fun onLoaded(chapters: ArrayList<ChapterInfo>?, hasMore: Boolean, totalCount: Int) {
                // Only the first chapter of the returned list is passed on. A null or empty list
                // produces no callback at all.
                if (chapters.isNullOrEmpty()) return
                bookDetailView?.onChapterChecked(novelId, chapters.first())
            }

            override fun onError(code: Int, message: String?) {
                // Only code 404000 shows the off-shelf toast. Every other error is dropped without
                // reaching the view.
                if (code == 404000) {
                    ToastUtils.showText(context.getString(R.string.novel_off_shelf))
                }
            }
        })
    }

    override fun loadReadRecord(novelId: Int) {
        // The novel id travels as the task argument and is read back from args[0] as Int.
        DelayedTask(0, { _, _, args ->
            val recordNovelId = args[0] as Int
            val entity = BookShelfManager.getInstance().getRecord(recordNovelId)
            bookDetailView?.onRecordLoaded(entity)
        }, novelId).execute()
    }

    override fun downloadChapter(chapterId: Int, downloadUrl: String) {
        novelApi.downloadChapter(downloadUrl, 10, chapterId, 2, object : NovelApi.DownloadCallback {
            override fun onFailed(httpCode: Int) {
                // Every HTTP failure code leads to the same empty state.
                DelayedTask(0, { _, _, _ -> bookDetailView?.showEmptyState() }).post()
            }

            override fun onFileReady(file: File?, contentLength: Int) {
                // The file is read in an execute() task. A second, post() task then receives the
                // text as its argument and updates the view.
                DelayedTask(0, { _, _, _ ->
                    val content = ChapterFileStore.getInstance().readFileText(file)
                    // The file text is handed on as the task argument
                    DelayedTask(0, { _, _, args ->
                        val text = args[0] as String
                        // TextUtils.isEmpty treats null and an empty string alike, so both show
                        // the empty state.
                        if (TextUtils.isEmpty(text)) {
                            bookDetailView?.showEmptyState()
                        } else {
                            bookDetailView?.onIntroLoaded(chapterId, text)
                        }
                    }, content).post()
                }).execute()
            }
        })
    }

    override fun setFavorite(context: Context?, novelId: Int, shouldFavorite: Boolean, showToast: Boolean) {
        if (context == null) return
        novelApi.setFavorite(context, novelId, shouldFavorite, object : NovelApi.FavoriteCallback {
            override fun onSuccess() {
                listener?.onFavoriteChanged(novelId, shouldFavorite, showToast)
            }

            override fun onError(code: Int, message: String?) {
                listener?.onFavoriteError(code, message, showToast)
            }
        })
    }

    override fun submitRating(context: Context?, novelId: Int, rating: Int) {
        if (context == null) return
        novelApi.updateChapterMark(context, novelId, 0, rating, object : NovelApi.ChapterMarkCallback {
            override fun onSuccess() {
                listener?.onRatingSuccess(rating, novelId)
            }

            override fun onError(code: Int, message: String?) {
                // Errors always reach the listener with showToast set to true, so the presenter
                // always surfaces rating failures.
                listener?.onRatingError(code, message, true)
            }
        })
    }

    override fun reportDetailAction(action: String) {
        val payload = JSONObject()
        // A failed put is only logged, and the event is still sent with whatever fields were
        // added.
        try {
            payload.put("action", action)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent("novel:detail:action", payload)
    }

    override fun reportRecommendExposure(recommendIdList: MutableList<*>) {
        val payload = JSONObject()
        try {
            payload.put("pageLocation", "novelDetailChangeRecommend")
            payload.put("advertType", "novelRecommend")
            payload.put("novelIDList", JSONArray(recommendIdList))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent("advert:exposure", payload)
    }

    override fun reportRankOperate(
        context: Context?,
        novelIds: String?,
        period: String?,
        rankTypeKey: String?,
        category: String?,
        classifyId: String?,
        rank: String?,
        rankOp: String?,
        chapterId: String?
    ) {
        // Nothing is reported unless rank is exactly "0". A null rank also returns here.
        if (!TextUtils.equals(rank, "0")) return
        context?.let {
            // The source log and the rank:operate event are both sent only when a context is
            // present.
            novelApi.reportSourceLog(it, novelIds, period, rankTypeKey, category, classifyId, rank, rankOp, chapterId, null)
            val payload = JSONObject()
            try {
                payload.put("novelId", novelIds)
                // Keys map to numeric types: "4" becomes 2, for example, and any other key,
                // including null, becomes 5.
                val rankType = when (rankTypeKey) {
                    "0" -> 1
                    "1" -> 3
                    "2" -> 4
                    "4" -> 2
                    else -> 5
                }
                payload.put("rankType", rankType)
                payload.put("category", if (category == "1") 1 else 2)
                payload.put("classifyID", classifyId)
                // Only "0" and "1" have their own labels. Any other period, null included, is sent
                // as "week".
                payload.put("period", if (period == "0") "all" else if (period == "1") "month" else "week")
                payload.put("operate", rankOp)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            EventReporter.getInstance().reportEvent("rank:operate", payload)
        }
    }
}
