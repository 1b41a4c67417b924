package contract

import android.content.Intent
import app.callback3.ViewCallback
import app.user.BookDetail
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity
import com.pelnoren.audiobook.model.ChapterInfo

/**
 * The book detail screen as its presenter and model see it (BookDetailKtActivity).
 */
interface BookDetailView : ViewCallback {

    /**
     * The screen itself (the activity the view callbacks run on), as the type the caller needs.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> onProvideViewInstance(): T = tag as T

    fun parseIntent(intent: Intent?)

    fun refreshData()

    fun onBookDetailLoaded(bookDetail: BookDetail)

    fun onDownloadChanged(novelId: Int, cur: Int, total: Int)

    fun onChapterChecked(novelId: Int, chapterInfo: ChapterInfo)

    fun onIntroLoaded(novelId: Int, content: String)

    fun parseNovelTexts(name: String, isFinish: String, typeChapter: String)

    fun onLoadError(code: Int, message: String?)

    fun onApiError(code: Int, message: String?)

    fun onRecordLoaded(record: SimpleNovelRecordEntity?)

    fun onRateLoaded(rate: Int, novelId: Int)

    fun unregisterEvents()

    fun stopBanner()

    fun showEmptyState()

    fun onShelfChanged(novelId: Int, added: Boolean, autoDownload: Boolean)

    fun onDownloadCancel()

    fun onDownloadStatus(bookDetailCode: Int, message: String?, shouldDownload: Boolean)
}
