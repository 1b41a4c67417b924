/*
 * Shows the user's reading history as a refreshable list and lets them open, shelve or delete
 * entries. A load first snapshots the locally stored history into historyList, then asks the
 * server through NovelApi. showBooks merges the local reading progress into the server result,
 * shows it in ShelfAdapter, and writes the list back to BookShelfManager. Item clicks open
 * ReadActivity, finding a starting chapter locally or from the server when no progress is stored.
 * A fragment result keyed "key_del_all_book" from the parent fragment manager starts the clear-all
 * flow.
 */
package app.historyvideo

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.model.ChapterInfo
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.config.AppConfig
import app.db.BookShelfManager
import app.meldelor.CallbackHost
import app.meldelor.DialogType
import app.shelf.ShelfAdapter
import app.user.NovelApi
import app.user.PaySource
import app.util.ApiErrorHandler
import app.util.ListUtils
import app.util.TimeUtils
import app.util.ToastUtils
import base.BaseFragment
import listener.ClickListener
import task.DelayedTask
import task.TaskCallback

/**
 * 历史观看
 */
class HistoryBookFragment : BaseFragment() {

    /**
     * Local history snapshot taken by loadHistory; showBooks compares server entries against it by
     * novelId to keep local progress.
     */
    private var historyList: ArrayList<NovelInfo>? = null
    /**
     * The list last handed to the adapter; updateProgress edits its entries in place.
     */
    private var bookList: ArrayList<NovelInfo>? = null
    private var visible = false

    /**
     * Kept in a field so the dialog's own button lambdas can dismiss it.
     */
    private var confirmDialog: CallbackHost? = null

    private var stateLayout: StateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Lazy because requireContext only works once the fragment is attached; the three listeners
     * route row actions back into this fragment.
     */
    private val adapter: ShelfAdapter by lazy {
        ShelfAdapter(requireContext()).apply {
            setOnItemClickListener { data, position -> onBookClick(data, position) }
            setOnClassifyClickListener { data, position -> onAddToShelfClick(data, position) }
            setOnDeleteClickListener { data, position -> onDeleteClick(data, position) }
        }
    }

    private val bookManager: NovelApi by lazy { NovelApi() }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_history_book
    }

    override fun initView() {
        // The clear-all request arrives as a fragment result posted to the parent fragment
        // manager, so whoever posts it needs no reference to this fragment.
        parentFragmentManager.setFragmentResultListener("key_del_all_book", this) { key, _ ->
            if (key == "key_del_all_book") {
                confirmDeleteAllBooks()
            }
        }
        stateLayout = findView(R.id.state_frame_layout) as StateFrameLayout?
        recyclerView = findView(R.id.recyclerView) as RecyclerView?
        refreshLayout = findView(R.id.refresh_layout) as SmartRefreshLayout?
        refreshLayout?.setOnRefreshListener { loadHistory() }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HistoryBookFragment.getAdapter()
        }
        stateLayout?.setOnRetryListener {
            stateLayout?.setState(StateFrameLayout.STATE_LOADING)
            refreshLayout?.autoRefresh()
        }
        // Starts the first load; onResume skips its first call so this load is not repeated.
        refreshLayout?.autoRefresh()
    }

    /**
     * 删除所有记录
     */
    private fun confirmDeleteAllBooks() {
        // With nothing listed there is nothing to delete, so a toast is shown instead of the
        // dialog.
        if (adapter.data.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.no_history_delete) // 没有记录可以删除
            return
        }
        activity?.let { act ->
            confirmDialog = CallbackHost.createTwoButtons(
                DialogType.Cancelable, act,
                R.string.delete_history_tip,
                R.string.confirm,
                {
                    confirmDialog?.dismiss()
                    // The id "all" asks the server to clear the whole history rather than one
                    // novel.
                    getBookManager().deleteReadHistory(act, "all", DeleteAllCallback(this))
                },
                R.string.cancel
            ) { confirmDialog?.dismiss() }
            confirmDialog?.show()
        }
    }

    private class DeleteAllCallback(private var fragment: HistoryBookFragment?) : NovelApi.DeleteHistoryCallback {
        override fun onSuccess() {
            // Returns quietly when no fragment is held.
            val f = fragment ?: return
            f.stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
            f.setupEmptyView()
            // Clears the list locally after the server confirms, without reloading from the
            // server.
            f.adapter.setData(ArrayList())
        }

        override fun onError(errno: Int, msg: String?) {
            ToastUtils.showText(msg)
        }
    }

    private fun loadHistory() {
        // The local snapshot must exist before the server request, because showBooks merges
        // against historyList.
        DelayedTask(0) { _: DelayedTask?, _: Int, _: Array<Any?>? ->
            // Snapshot the locally stored history before asking the server
            historyList = BookShelfManager.getInstance().getAllNovels()
            // taskCallback acts only on code 19, the code this task is created with, so after
            // about 10 ms it goes on to requestHistory.
            DelayedTask(19, taskCallback, historyList).runDelayed(10L)
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // The first resume comes right after initView, whose autoRefresh already loads, so only
        // later resumes reload (for example, returning from the reader).
        if (skipFirstResume) {
            skipFirstResume = false
        } else {
            loadHistory()
        }
    }

    var skipFirstResume = true

    val taskCallback = TaskCallback { task, errno, params ->
        if (errno == 19) {
            try {
                // Exceptions are only printed, so a failure here leaves the refresh spinner and
                // state view as they were.
                requestHistory()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun requestHistory() {
        // The loading state is shown only when the list is empty; on a pull-to-refresh the current
        // rows stay visible.
        if (getAdapter() == null || getAdapter().itemCount == 0) {
            stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        }

        getBookManager().getReadHistory(requireContext(), object : NovelApi.HistoryCallback {
            override fun onLoaded(books: MutableList<NovelInfo>, windowInfo: FloatWindowInfo?) {
                refreshLayout?.finishRefresh()
                if (books.isEmpty()) {
                    stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
                    setupEmptyView()
                } else {
                    // An empty result shows the empty page; anything else goes through the merge
                    // in showBooks.
                    showBooks(books as ArrayList<NovelInfo>?, false)
                }
            }

            override fun onError(errno: Int, msg: String?) {
                refreshLayout?.finishRefresh()
                // 已经有数据了，就不要显示错误页了
                if (getAdapter().itemCount == 0) {
                    stateLayout?.setState(StateFrameLayout.STATE_FAILED)
                } else {
                    ApiErrorHandler.showErrorToast(errno, msg)
                }
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.visible = !hidden
    }

    fun showBooks(books: ArrayList<NovelInfo>?, fromDB: Boolean) {
        stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
        refreshLayout?.finishRefresh()

        // When books is null or empty, bookList is cleared but the adapter keeps whatever it last
        // showed.
        if (null != books && books.size > 0) {
            // Keep the locally stored reading progress unless the server's is further ahead
            if (!fromDB && !ListUtils.isCollectionEmpty(historyList)) {
                // Duplicate novelIds in historyList collapse to the last one in the SparseArray.
                val sparseArray = toSparseArray(historyList)
                if (books != null) {
                    for (insertBook in books!!) {
                        val historyItem = sparseArray[insertBook.novelId]
                        if (historyItem != null) {
                            // Example: local lastChapterIdx 12 and server 9 keep 12 with the local
                            // name and times; server 15 against local 12 keeps the server values.
                            // chapterStatus is taken from the local entry in both cases.
                            if (historyItem.lastChapterIdx >= insertBook.lastChapterIdx) {
                                insertBook.lastChapterIdx = historyItem.lastChapterIdx
                                insertBook.lastChapterName = historyItem.lastChapterName
                                insertBook.lastReadTime = historyItem.lastReadTime
                                insertBook.lastUpdateTime = historyItem.lastUpdateTime
                            }
                            insertBook.chapterStatus = historyItem.chapterStatus
                        }
                    }
                }
            }
            bookList = books
            getAdapter().data = bookList
        } else {
            bookList?.clear()
        }

        // Only server results are saved back; a list that came from the database is not written
        // again.
        if (!fromDB) {
            if (null != bookList && bookList!!.isNotEmpty()) {
                // The task saves a copy, so the list shown may change on the main thread meanwhile.
                val list = ArrayList(bookList!!)
                DelayedTask(18) { task: DelayedTask?, errno: Int, params: Array<Any?>? ->
                    if (!list.isNullOrEmpty()) {
                        val now = TimeUtils.getServerTimeMillis()
                        // Books without a creation time get distinct times just before now
                        var fakeTimeCount = 0
                        for (data in list) {
                            // Example: with now = 1,000,000, the first book lacking a createTime
                            // gets 999,900 and the second 999,800, so each gets its own time and
                            // list order decides which is newer.
                            if (data.createTime <= 0) {
                                fakeTimeCount -= 100
                                data.createTime = fakeTimeCount + now
                            }
                            // Every book in the copy is saved, whether or not its createTime was
                            // changed.
                            BookShelfManager.getInstance().saveNovel(data, false)
                        }
                    }
                }.start()
            }
        }
    }

    private fun setupEmptyView() {
        // Only runs when the state layout has an empty view; the retry button is reused as a "go
        // to home" action.
        stateLayout?.let { layout ->
            layout.emptyView?.let {
                layout.findViewById<View?>(R.id.retry)?.setOnClickListener(object : ClickListener() {
                    override fun onViewClick(view: View) {
                        activity?.let { act ->
                            val result = Intent()
                            //去首页
                            result.putExtra("to_home_page", "1")
                            // The extra "to_home_page" with RESULT_OK tells the launching activity
                            // to switch to the home page once this activity finishes.
                            act.setResult(Activity.RESULT_OK, result)
                        }
                        activity?.finish()
                    }
                })
                layout.findViewById<TextView?>(R.id.txt_tv)?.apply {
                    text = getString(R.string.book_history_null_text)
                }
                layout.findViewById<TextView?>(R.id.retry)?.visibility = View.VISIBLE
            }
        }
    }

    @JvmName("shelfAdapter")
    private fun getAdapter(): ShelfAdapter {
        return adapter
    }

    @JvmName("novelApi")
    private fun getBookManager(): NovelApi {
        return bookManager
    }

    private fun toSparseArray(books: ArrayList<NovelInfo>?): SparseArray<NovelInfo> {
        // Empty or null input returns an empty array of capacity 1; otherwise capacity matches the
        // list size.
        var arrSparse: SparseArray<NovelInfo> = SparseArray(1)
        if (ListUtils.isCollectionEmpty(books) || null == books) {
            return arrSparse
        }

        arrSparse = SparseArray(books.size)
        for (book in books) {
            arrSparse.put(book.novelId, book)
        }
        return arrSparse
    }

    private fun onBookClick(data: NovelInfo?, position: Int) {
        if (data == null) return
        // A stored chapter index above zero opens the reader at once; otherwise a starting chapter
        // is looked up, first in the local chapter store and then from the server.
        if (data.lastChapterIdx > 0) {
            openReader(position, data.novelId, data.lastUpChapterIdx, data.lastChapterIdx, data.lastReadTime.toInt())
            return
        }
        DelayedTask(0, TaskCallback { _, _, _ ->
            val chapterList = BookShelfManager.getInstance().getChapters(data.novelId)
            if (chapterList.isNotEmpty()) {
                loadFirstChapter(chapterList, data, position)
            } else {
                loadAndOpen(position, data, data.lastUpChapterIdx)
            }
        }).start()
    }

    private fun loadFirstChapter(chapterList: ArrayList<ChapterInfo>, data: NovelInfo, position: Int) {
        DelayedTask(0, TaskCallback { _, _, _ ->
            if (chapterList.isNotEmpty()) {
                val chapter = chapterList[0]
                // Without stored progress the reader starts at the first local chapter, used both
                // as the page and the chapter number, with read time 0.
                openReader(position, data.novelId, chapter.chapterIndex, chapter.chapterIndex, 0)
            }
        }).runNow()
    }

    private fun onAddToShelfClick(data: NovelInfo, position: Int) {
        addToShelf(data, position)
    }   

    private fun onDeleteClick(data: NovelInfo, position: Int) {
        deleteBook(data.novelId)
    }

    private fun deleteBook(b: Int) {
        getBookManager().deleteReadHistory(
            requireContext(),
            b.toString(),
            object : NovelApi.DeleteHistoryCallback {
                override fun onSuccess() {
                    // The value passed to removeAt is the novelId given to deleteBook.
                    getAdapter().removeAt(b)
                    val it = getAdapter().data
                    // Removing the last row switches to the empty page.
                    if (it.isNullOrEmpty()) {
                        stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
                        setupEmptyView()
                    }
                }

                override fun onError(errno: Int, msg: String?) {
                    ToastUtils.showText(msg)
                }
            })
    }

    private fun loadAndOpen(position: Int, data: NovelInfo?, lastUpChapterIdx: Int) {
        if (data == null) return
        getBookManager().getChapterList(
            requireContext(),
            data.novelId,
            0,
            10,
            0,
            true,
            true,
            true,
            ChapterLoadCallback(data, this, position, lastUpChapterIdx)
        )
    }

    /**
     * Holds the fragment in a nullable field and checks isAdded before acting, so a reply that
     * arrives after the fragment has left does nothing.
     */
    private class ChapterLoadCallback(
        private val data: NovelInfo,
        fragment: HistoryBookFragment,
        private val position: Int,
        private val lastUpChapterIdx: Int,
    ) :
        NovelApi.ChapterListCallback {
        private var fragment: HistoryBookFragment? = fragment
        override fun onError(errno: Int, msg: String?) {
            // Only 404 is handled: the novel is reported as off the shelf and the history is
            // reloaded; other errors are ignored.
            if (errno == 404) {
                ToastUtils.showToast(R.string.novel_off_shelf)
                // 重新刷新
                this.fragment?.takeIf { it.isAdded }?.requestHistory()
            }
        }

        override fun onLoaded(chapters: ArrayList<ChapterInfo>, allChaptersLoaded: Boolean, accountStatus: Int) {
            if (!ListUtils.isCollectionEmpty(chapters)) {
                val chapter = chapters[0]
                val chapterIdx = data.lastChapterIdx
                // A zero lastChapterIdx falls back to the first returned chapter's index;
                // otherwise the stored index is used.
                val finalChapterIdx =
                    if (data.lastChapterIdx == 0) chapter.chapterIndex else chapterIdx
                fragment?.takeIf { it.isAdded }?.openReader(position, data.novelId, lastUpChapterIdx, finalChapterIdx, 0)
            }
        }
    }

    private fun openReader(
        position: Int,
        bookChapterId: Int,
        pageNum: Int,
        chapterNum: Int,
        lastReadTime: Int,
    ) {
        // The pay source is set before the reader starts, so purchases made in this reading
        // session are attributed to HISTORY.
        AppConfig.getInstance().setPaySource(PaySource.HISTORY, "")
        ReadActivity.startReadActivity(
            requireContext(), bookChapterId, chapterNum, lastReadTime, "history"
        )
        // The row's progress is updated locally right after launch, without waiting on the server.
        updateProgress(position, bookChapterId, pageNum)
    }

    private fun addToShelf(data: NovelInfo, position: Int) {
        getBookManager().setFavorite(
            requireContext(), data.novelId, true,
            AddShelfCallback(data, this, position)
        )
    }

    private class AddShelfCallback(
        val novelInfo: NovelInfo,
        fragment: HistoryBookFragment,
        val position: Int,
    ) :
        NovelApi.FavoriteCallback {
        private var fragment: HistoryBookFragment? = fragment

        override fun onSuccess() {
            // The book goes into the local shelf first, then every adapter entry with the same
            // novelId is flagged as favorite.
            BookShelfManager.getInstance().addBook(novelInfo)
            val f = fragment ?: return
            f.getAdapter().data?.forEach {
                if (it != null && it.novelId == novelInfo.novelId) it.isFavorite = true
            }
        }

        override fun onError(errno: Int, msg: String?) {
            ToastUtils.showToast(R.string.read_book_add_lib_error)
            // Redraws the row so any favorite state changed on click is shown as it was.
            fragment?.adapter?.notifyItemChanged(position)
        }
    }

    private fun updateProgress(position: Int, bookChapterId: Int, chapterNum: Int) {

        val now = TimeUtils.getServerTimeMillis()
        // The adapter row gets the server time as its new read time.
        getAdapter().updateProgress(position, bookChapterId, now, chapterNum)
        if (!ListUtils.isCollectionEmpty(bookList)) {
            // Only the first entry with a matching novelId is updated, then the loop stops.
            for (novelInfo in bookList!!) {
                if (novelInfo != null && novelInfo.novelId == bookChapterId) {
                    novelInfo.chapterStatus = chapterNum
                    break
                }
            }
        }
    }

}
