/*
 * Shows a novel's bookmarks grouped under chapter header rows, loads them through NovelApi, and
 * reports selections, loaded chapters and deletions to a ReadActivity host. The first onResume, or
 * a later one after setNeedsRefresh(true), calls reloadBookmarks. That call either fetches the
 * current bookmarks or, when a bookmark was passed to newInstance, loads the bookmarks around it
 * through loadAtBookmark and highlights it. Pull-to-refresh prepends chapters before the first
 * listed chapterIdx, and load-more appends chapters after the last one. Every server result is
 * flattened into rows by buildItems, and an item's isPrivate flag marks the highlighted jump
 * target until the list is first touched.
 */
package app.telbevo

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.user.Chapter
import app.user.NovelApi
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.ParcelableCompat
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import refresh.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import read.chapter.adapter.BookmarkAdapter

/**
 * Bookmark List Page
 *
 */
class BookmarkFragment : BaseFragment(), NovelApi.BookmarksCallback {

    /**
     * Callback interface to the hosting activity.
     */
    interface BookmarkHost {
        fun onBookmarkSelected(bookmark: BookmarkDataItem)

        /**
         * Receives the raw chapter list from every successful load (current, prepend, append or
         * nearby) before it is flattened into rows.
         */
        fun onBookmarksLoaded(chapters: List<Chapter>)

        /**
         * Called only after the server confirms a delete, with the chapter of the removed row.
         */
        fun onBookmarkDeleted(chapterId: Int, bookmarkId: Int)
    }

    /**
     * Set only when the attached context is a ReadActivity; while it is null, every host
     * notification is skipped.
     */
    private var host: BookmarkHost? = null

    private var recyclerView: RecyclerView? = null

    private var refreshLayout: SmartRefreshLayout? = null

    private var stateLayout: StateFrameLayout? = null

    /**
     * Content clicks go straight to the host, while delete clicks go through deleteBookmark, which
     * removes the row only after the server confirms.
     */
    private val adapter: BookmarkAdapter by lazy {
        BookmarkAdapter().apply {
            setListener(object : BookmarkAdapter.BookmarkListener {
                override fun onContentClick(bookmarkData: BookmarkDataItem) {
                    host?.onBookmarkSelected(bookmarkData)
                }

                override fun onDeleteClick(bookmarkData: BookmarkDataItem) {
                    deleteBookmark(bookmarkData)
                }
            })
        }
    }

    private val layoutManager by lazy { LinearLayoutManager(context) }

    private val presenter: NovelApi by lazy { NovelApi() }

    private var novelId = 0

    /** Bookmark to be centered and highlighted on first open; null → load from server. */
    private var initialBookmark: BookmarkDataItem? = null

    /**
     * Cleared when a load-more page returns no rows and set again on every full load;
     * deleteBookmark checks it before fetching another page to refill the list.
     */
    private var hasMore = true

    /**
     * Consumed by the next onResume, which reloads the list once and clears the flag.
     */
    private var needsRefresh = false

    /** True on the very first onResume; used to trigger the initial data load. */
    private var firstLoad = true

    /** Touch anywhere on the RecyclerView dismisses the highlight on the jump-target bookmark. */
    private var highlightPending = false

    /**
     * The bookmark is stored only when non-null, so initView reads null and reloadBookmarks falls
     * back to getCurrentBookmarks.
     */
    companion object Factory {
        fun newInstance(
            novelId: Int,
            initialBookmark: BookmarkDataItem?
        ): BookmarkFragment {
            return BookmarkFragment().apply {
                arguments = Bundle().apply {
                    putInt("novelId", novelId)
                    initialBookmark?.let {
                        putParcelable("bookmark_data", it)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReadActivity) {
            host = context
        }
    }

    /**
     * Failure of the full current load, whose callback is the fragment itself; it ends any running
     * refresh and shows the failed state with its retry action.
     */
    override fun onError(code: Int, msg: String?) {
        refreshLayout?.finishRefresh()
        // error state
        stateLayout?.setState(StateFrameLayout.STATE_FAILED)
    }

    /**
     * Result of the full current load: it replaces every row and re-enables both refresh and
     * load-more, which the paging callbacks may have switched off after an empty page.
     */
    override fun onLoaded(chapters: List<Chapter>?) {
        chapters?.let { host?.onBookmarksLoaded(it) }
        val items = buildItems(chapters)
        adapter.setNewData(items)
        // empty state or list
        stateLayout?.setState(
            if (items.isEmpty()) StateFrameLayout.STATE_EMPTY
            else StateFrameLayout.STATE_CONTENT
        )
        hasMore = true
        refreshLayout?.finishRefresh()
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableRefresh(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.logDebug("log_bookmark", "onHiddenChanged-->$hidden")
    }

    override fun getPageType(): Int = 2

    override fun getLayoutId(): Int = R.layout.fragment_read_drawer_bookmark

    override fun initView() {
        novelId = arguments?.getInt("novelId") ?: 0
        // Read here so that the first reloadBookmarks can choose between the current load and the
        // nearby load.
        initialBookmark = ParcelableCompat.getParcelable(arguments, "bookmark_data", BookmarkDataItem::class.java)
        recyclerView = findView(R.id.rv_content)
        refreshLayout = findView(R.id.refresh_layout)
        stateLayout = findView(R.id.state_frame_layout)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        // Dismiss jump-target highlight on any touch interaction
        recyclerView?.setOnTouchListener { _, _ ->
            if (highlightPending) {
                highlightPending = false
                // The jump target is the only row with isPrivate set; the payload lets the adapter
                // redraw just its highlight.
                val idx = adapter.data.indexOfFirst { it.isPrivate }
                if (idx > -1) {
                    adapter.data[idx].isPrivate = false
                    adapter.notifyItemChanged(idx, "payload_location")
                }
            }
            // Returning false leaves the touch to the RecyclerView, so scrolling and clicks still
            // work after the highlight is cleared.
            false
        }

        stateLayout?.setOnRetryListener { retryLoad() }

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                val ctx = activity ?: return
                // With rows present, chapters before the first row's chapterIdx are fetched and
                // inserted at index 0. With an empty list, it falls back to the full current load,
                // whose onLoaded ends the refresh.
                if (adapter.data.isNotEmpty()) {
                    val firstChapterId = adapter.data.first().chapterIdx
                    presenter.getFirstBookmarks(
                        ctx, novelId, firstChapterId,
                        object : NovelApi.BookmarksCallback {
                            override fun onLoaded(chapters: List<Chapter>?) {
                                chapters?.let { host?.onBookmarksLoaded(it) }
                                refreshLayout.finishRefresh()
                                val items = buildItems(chapters)
                                adapter.addData(0, items)
                                // An empty page means nothing earlier is left, so pull-to-refresh
                                // stays off until a full load enables it again.
                                refreshLayout.setEnableRefresh(items.isNotEmpty())
                            }

                            override fun onError(code: Int, msg: String?) {
                                refreshLayout.finishRefresh()
                            }
                        }
                    )
                } else {
                    presenter.getCurrentBookmarks(ctx, novelId, 0, this@BookmarkFragment)
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }
        })
    }

    private fun retryLoad() {
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        reloadBookmarks()
    }

    /**
     * Clears the rows and shows loading, then loads the current bookmarks, or the bookmarks around
     * initialBookmark while one is pending. loadAtBookmark clears that field, so later reloads use
     * the current load. Without a context nothing is fetched and the loading state remains.
     */
    private fun reloadBookmarks() {
        adapter.setNewData(null)
        // loading state
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        val ctx = context
        if (ctx != null) {
            when {
                initialBookmark == null -> presenter.getCurrentBookmarks(ctx, novelId, 0, this)
                else -> loadAtBookmark(initialBookmark)
            }
        }
    }

    fun setNeedsRefresh(needsRefresh: Boolean) {
        this.needsRefresh = needsRefresh
    }

    /**
     * Changes the state only while the fragment is added and its activity is not finishing.
     */
    fun showLoading() {
        if (isAdded && activity != null && !requireActivity().isFinishing) {
            stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        }
    }

    /**
     * Ignored before the first onResume, since that resume loads fresh data anyway.
     */
    fun notifyDataChanged() {
        if (!firstLoad) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logDebug("log_bookmark", "onResume")
        if (firstLoad) {
            firstLoad = false
            reloadBookmarks()
        } else if (needsRefresh) {
            needsRefresh = false
            reloadBookmarks()
        }
    }

    /**
     * Before each chapter's first bookmark it adds a header row with selected = true, the chapter
     * index and the chapter name. Each bookmark is then set to selected = false and given the
     * chapter name. For example, chapter A with two bookmarks and chapter B with one give [header
     * A, A1, A2, header B, B1]. A chapter with null or no bookmarks adds no rows, so a header is
     * always followed by at least one bookmark.
     */
    private fun buildItems(chapters: List<Chapter>?): List<BookmarkDataItem> {
        val result = mutableListOf<BookmarkDataItem>()
        chapters?.forEach { chapter ->
            chapter.bookmarks?.forEachIndexed { index, bookmark ->
                if (index == 0) {
                    // Chapter header
                    result.add(BookmarkDataItem().apply {
                        chapterIdx = chapter.chapterIdx
                        selected = true
                        words = chapter.name
                    })
                }
                bookmark.selected = false
                bookmark.words = chapter.name
                result.add(bookmark)
            }
        }
        return result
    }

    /**
     * Appends the chapters after the last row's chapterIdx; an empty page clears hasMore and
     * disables load-more. With no rows it only ends the load-more animation.
     */
    private fun loadNextPage() {
        val ctx = activity ?: return
        if (adapter.data.isNotEmpty()) {
            val lastChapterId = adapter.data.last().chapterIdx
            presenter.getLastBookmarks(
                ctx, novelId, lastChapterId,
                object : NovelApi.BookmarksCallback {
                    override fun onLoaded(chapters: List<Chapter>?) {
                        chapters?.let { host?.onBookmarksLoaded(it) }
                        refreshLayout?.finishLoadMore()
                        val items = buildItems(chapters)
                        adapter.addData(items)
                        hasMore = items.isNotEmpty()
                        refreshLayout?.setEnableLoadMore(items.isNotEmpty())
                    }

                    override fun onError(code: Int, msg: String?) {
                        refreshLayout?.finishLoadMore()
                    }
                }
            )
        } else {
            refreshLayout?.finishLoadMore()
        }
    }

    /**
     * Loads the bookmarks around [bookmark], then highlights it and scrolls to it.
     */
    fun loadAtBookmark(bookmark: BookmarkDataItem?) {
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        // Cleared before the null check, so a pending jump is used at most once; when bookmark is
        // null or there is no activity, the loading state stays shown.
        initialBookmark = null
        if (bookmark == null) return
        val ctx = activity ?: return
        presenter.getNearbyBookmarks(
            ctx, novelId, bookmark.chapterIdx,
            object : NovelApi.BookmarksCallback {
                override fun onLoaded(chapters: List<Chapter>?) {
                    chapters?.let { host?.onBookmarksLoaded(it) }
                    val items = buildItems(chapters)
                    adapter.setNewData(items)

                    // The target is found by bookmarkId among the new rows; if the result lacks
                    // it, the list is shown with no highlight and no scroll.
                    val jumpIndex = adapter.data.indexOfFirst {
                        it.bookmarkId == bookmark.bookmarkId
                    }
                    if (jumpIndex > -1) {
                        highlightPending = true
                        adapter.data[jumpIndex].isPrivate = true
                        adapter.notifyItemChanged(jumpIndex, "payload_location")
                        // Offset 0 aligns the target with the top of the list.
                        layoutManager.scrollToPositionWithOffset(jumpIndex, 0)
                    }

                    stateLayout?.setState(
                        if (items.isEmpty()) StateFrameLayout.STATE_EMPTY
                        else StateFrameLayout.STATE_CONTENT
                    )
                    hasMore = true
                    refreshLayout?.setEnableLoadMore(true)
                    refreshLayout?.setEnableRefresh(true)
                }

                override fun onError(code: Int, msg: String?) {
                    stateLayout?.setState(StateFrameLayout.STATE_FAILED)
                }
            }
        )
    }

    private fun deleteBookmark(item: BookmarkDataItem) {
        val ctx = activity ?: return
        // On error a toast is shown and the list is left unchanged.
        presenter.deleteBookmark(
            ctx, item.bookmarkId,
            object : NovelApi.DeleteBookmarkCallback {
                override fun onDeleted(bookmarkId: Int) {
                    // The row is found again by the confirmed id at callback time; if no row
                    // matches, nothing else happens.
                    val deleted = adapter.data.firstOrNull { it.bookmarkId == bookmarkId } ?: return

                    val affectedChapterId = deleted.chapterIdx
                    host?.onBookmarkDeleted(affectedChapterId, bookmarkId)
                    adapter.remove(deleted)

                    // If other bookmarks in this chapter still exist, done
                    if (adapter.data.any { it.chapterIdx == affectedChapterId && !it.selected }) return

                    // The deleted item was the last bookmark in its chapter
                    adapter.selectByChapterId(affectedChapterId)

                    // Reached only when no bookmark row of that chapter is left. An empty list
                    // triggers a refresh that takes the full-load branch of onRefresh. Otherwise,
                    // if more pages may exist, the next page is fetched to refill the list.
                    if (adapter.data.isEmpty()) {
                        refreshLayout?.setEnableRefresh(true)
                        refreshLayout?.autoRefresh()
                    } else if (hasMore) {
                        loadNextPage()
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    ApiErrorHandler.showErrorToast(code, msg)
                }
            }
        )
    }
}
