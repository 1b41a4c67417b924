/*
 * Shows the user's favourite books in a three-column grid, with a banner strip and a
 * recommendation strip above it. loadBookList starts the recommendation request. In one coroutine
 * it then runs the favourites request, the banner request and a local database read at the same
 * time, and hands all three results to handleBookListResult. That method merges local reading
 * progress into the server favourites, saves them, fills the adapter, and falls back to the local
 * books when the server returns nothing. A tap resolves a starting chapter and opens ReadActivity,
 * while a long press loads the book detail into a dialog that can remove the favourite. Lifecycle
 * callbacks start or stop the auto-scroll of both strips and reload the list whenever the fragment
 * becomes visible.
 */
package app.library

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.config.AppConfig
import app.db.BookShelfManager
import app.dialog.LibBookDetailDialog
import app.event2.EventObserver
import app.event2.EventRegistry
import app.event2.GlobalEventBus
import app.filecache2.CacheErrorLog
import app.filecache2.Md5Utils
import app.meldelor.CallbackHost
import app.home.decoration.GridEdgeDecoration
import app.shelf.UserNovelAdapter
import task.DelayedTask
import app.user.AsyncDeferredData
import app.user.BookDetail
import app.user.NovelApi
import app.user.PaySource
import app.library.LibraryFragment.HomeCallback
import app.user.TaskPanelData
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.StoragePaths
import app.util.TimeUtils
import app.util.ToastUtils
import app.webintent.HeaderToast
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.model.BannerListInfo
import com.pelnoren.audiobook.model.ChapterInfo
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.MeldeLorNoticeView
import com.pelnoren.audiobook.widget.LibBannerView
import com.pelnoren.audiobook.widget.LibRecommendView
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class LibBookFragment : BaseFragment() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var stateLayout: StateFrameLayout? = null
    private var scrollView: NestedScrollView? = null
    private var bannerView: LibBannerView? = null
    private var recommendView: LibRecommendView? = null
    private var recyclerView: RecyclerView? = null
    private var meldeLorNoticeView: MeldeLorNoticeView? = null
    /**
     * Set only in onAttach when the host context implements HomeCallback; while it is null, the
     * onEditModeChanged and onHomeReturn calls are skipped.
     */
    private var callback: HomeCallback? = null
    /**
     * Keeps the last sign-in toast shown so that onPause can call dismissIfNotPermitted on it.
     */
    private var signInTask: HeaderToast? = null

    /**
     * Built on first access, which can come from loadBookList in onCreate rather than from
     * initViews.
     */
    private val adapter by lazy {
        UserNovelAdapter(false).apply {
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as NovelInfo?
                onItemClicked(item, position)
            }
            // A long press is consumed only when a real item sits at the position; a null item
            // returns false, so the press stays unhandled.
            setOnItemLongClickListener { adapter, _, pos ->
                val item = adapter.getItem(pos) as NovelInfo?
                if (item != null) {
                    showNovelDialog(item.novelId)
                    return@setOnItemLongClickListener true
                }
                false
            }
        }
    }

    private val repository by lazy { BookShelfManager.getInstance() }
    private val api by lazy { NovelApi() }

    /**
     * Turns the callback-based getBanners request (argument 4) into a suspend call. Both callbacks
     * resume normally, so an API error does not throw: it arrives as null data carrying the code
     * and message.
     */
    private suspend fun fetchBookListSuspend(): AsyncDeferredData =
        suspendCancellableCoroutine { cont ->
            api.getBanners(requireContext(), 4, object : NovelApi.BannerCallback {
                override fun onError(code: Int, msg: String?) =
                    cont.resume(AsyncDeferredData(null, code, msg))

                override fun onLoaded(entity: MutableList<BannerListInfo>?) =
                    cont.resume(AsyncDeferredData(entity))
            })
        }

    /**
     * Suspends on getFavorites with arguments 10000 and 0; on success the TaskPanelData is wrapped
     * as the data, and handleBookListResult casts it back out.
     */
    private suspend fun fetchUserBooksSuspend(): AsyncDeferredData =
        suspendCancellableCoroutine { cont ->
            api.getFavorites(
                requireContext(),
                10000,
                0,
                object : NovelApi.FavoritesCallback {
                    override fun onError(code: Int, msg: String?) =
                        cont.resume(AsyncDeferredData(null, code, msg))

                    override fun onLoaded(entity: TaskPanelData) =
                        cont.resume(AsyncDeferredData(entity))
                })
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lib_book
    }

    override fun initViews() {
        // findView results are cast to nullable types, and every later view access goes through ?.
        // as a result.
        refreshLayout = findView(R.id.refresh_layout) as SmartRefreshLayout?
        stateLayout = findView(R.id.state_layout) as StateFrameLayout?
        scrollView = findView(R.id.scrollView) as NestedScrollView?
        bannerView = findView(R.id.banner_view) as LibBannerView?
        recommendView = findView(R.id.recommend_view) as LibRecommendView?
        recyclerView = findView(R.id.rv_content) as RecyclerView?
        meldeLorNoticeView = findView(R.id.view_gift_bag) as MeldeLorNoticeView?

        stateLayout?.setOnRetryListener { refreshLayout?.autoRefresh() }
        // Posts on every scroll change whether the offset is above 8, under key_show_search, for
        // the parent fragment manager's result listener.
        scrollView?.setOnScrollChangeListener { obj: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
            val isShow = obj.computeVerticalScrollOffset() > 8
            parentFragmentManager.setFragmentResult("key_show_search", bundleOf("is_show_search" to isShow))
        }
        refreshLayout?.setOnRefreshListener { scrollToTopAndReload() }
        recyclerView?.apply {
            // Three columns per row.
            layoutManager = GridLayoutManager(activity, 3)
            addItemDecoration(GridEdgeDecoration())
            adapter = this@LibBookFragment.adapter
        }
    }

    /**
     * Called from onCreate, pull-to-refresh and onHiddenChanged.
     */
    fun scrollToTopAndReload() {
        scrollView?.scrollTo(0, 0)
        loadBookList()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeCallback) {
            callback = context
        }
    }

    private fun loadBookList() {
        // The full-screen loading state is shown only while the list is empty; a refresh over
        // existing items keeps them visible.
        if (adapter.itemCount == 0) {
            stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        }
        fetchRecommendations()
        // The two API requests run in async children on Main and suspend without blocking it,
        // while the database read runs on IO. All three are awaited before any UI update, so the
        // slowest of them sets the timing.
        lifecycleScope.launch(Dispatchers.Main) {

            val userBooksDeferred = async { fetchUserBooksSuspend() }
            val bannerDeferred    = async { fetchBookListSuspend() }
            val localBooksDeferred = async(Dispatchers.IO) { repository.queryAllBooks() }

            val userBooks  = userBooksDeferred.await()
            val bannerData = bannerDeferred.await()
            val localBooks = localBooksDeferred.await()

            handleBookListResult(userBooks, bannerData, localBooks)
        }
    }

    fun handleBookListResult(userBooks: AsyncDeferredData,bannerData: AsyncDeferredData, localBooks: List<NovelInfo>) {
        // When the activity is gone the method returns before finishRefresh, and nothing in the UI
        // changes.
        if (!isActivityValid(activity)) return

        refreshLayout?.finishRefresh()

        // Becomes true once the server result has taken care of the display; while it stays false,
        // the fallback block below runs.
        var shown = false
        val taskPanel = userBooks.data as TaskPanelData?
        if (taskPanel != null) {
            val favorites = taskPanel.list as MutableList<NovelInfo>
            // For type-1 favourites that match a local book by novelId, chapterStatus always comes
            // from the local copy. The read and update times come from it only when lastChapterIdx
            // matches. For example, server 12 with local 12 keeps the local times, while server 15
            // with local 12 keeps the server times.
            if (localBooks.isNotEmpty()) {
                for (favorite in favorites) {
                    if (favorite.type == 1) {
                        val matched = localBooks.firstOrNull { it.novelId == favorite.novelId }
                        if (matched != null) {
                            if (favorite.lastChapterIdx == matched.lastChapterIdx) {
                                favorite.lastReadTime = matched.lastReadTime
                                favorite.lastUpdateTime = matched.lastUpdateTime
                            }
                            favorite.chapterStatus = matched.chapterStatus
                        }
                    }
                }
            }
            if (favorites.isNotEmpty()) {
                // The save runs off the main thread on a copy taken before the type -2 entry is
                // appended.
                val toSave = ArrayList(favorites)
                lifecycleScope.launch(Dispatchers.IO) {
                    repository.saveBooks(toSave)
                }
            }

            // type -2 is the placeholder entry placed after the books
            if (favorites.size < 20) {
                // The placeholder is added only below 20 books: 19 favourites give 20 items, 20
                // favourites give no placeholder. Tapping the placeholder calls onHomeReturn.
                favorites.add(NovelInfo().apply { type = -2 })
            }
            adapter.setNewData(favorites)
            stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
            // Recomputed after every adapter replacement, because the host's edit-mode flag
            // depends on the current data.
            updateUnfinishedState()
            parentFragmentManager.setFragmentResult(
                "key_float_window",
                bundleOf("bundle_float_data" to taskPanel.floatWindow)
            )
            val task = taskPanel.taskTips
            // The sign-in toast needs three things: an unfinished task, a non-empty message and
            // permission from AppConfig. It is marked shown before it is displayed.
            if (task.isDone == 0 && !TextUtils.isEmpty(task.tipMsg) && AppConfig.getInstance().shouldShowSignInToast()) {
                AppConfig.getInstance().markSignInToastShown()
                signInTask = HeaderToast(activity, task.tipMsg).apply { show() }
            }
            val meldeLor = taskPanel.meldeLor
            // shown stays false when a meldeLor exists but the notice view is null, just as it
            // does when the favourites request failed.
            if (meldeLor != null) {
                meldeLor.setExtraTextOne(PaySource.FAVORITE.getValue())
                meldeLorNoticeView?.visibility = View.VISIBLE
                meldeLorNoticeView?.let {
                    it.setMeldeLorData(meldeLor)
                    shown = true
                }
            } else {
                meldeLorNoticeView?.visibility = View.GONE
                shown = true
            }
        }

        // Fallback without server data. An empty list shows the failed state if the local books
        // are empty too, and otherwise shows the local books plus a placeholder below 20. A
        // non-empty list is kept, and only an error toast appears, with the code defaulting to 0.
        if (!shown) {
            if (adapter.itemCount == 0) {
                if (localBooks.isEmpty()) {
                    stateLayout?.setState(StateFrameLayout.STATE_FAILED)
                } else {
                    stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
                    adapter.setNewData(localBooks)
                    if (localBooks.size < 20) {
                        adapter.addData(listOf(NovelInfo().apply {
                            type = -2
                        }))
                    }
                }
            } else {
                ApiErrorHandler.showErrorToast(
                    userBooks.errorCode ?: 0, userBooks.errMsg
                )
            }
        }

        // Banners are bound only when the state layout reports state 4. After a banner error the
        // data is null, and the banner view keeps what it already had.
        if (stateLayout?.currentState == 4) {
            val banners = bannerData.data as List<*>?
            if (banners != null) {
                bannerView?.bindBanners(childFragmentManager, banners)
            }
        }
    }

    /**
     * Starts the load at creation. The view fields are nullable, so view calls made before
     * initViews assigns them do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logDebug(TAG, "LibBookFragment --- >onCreate--->${activity == null}")
        EventRegistry.instance.register(eventListener)
        scrollToTopAndReload()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalEventBus.unsubscribeGlobal(eventListener)
    }

    /**
     * Hides the notice view whenever the registered event fires.
     */
    private val eventListener = object : EventObserver {
        override fun onEvent() {
            meldeLorNoticeView?.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        // Both strips resume auto-scrolling only when the fragment is both menu-visible and
        // user-visible.
        if (isMenuVisible && userVisibleHint) {
            setBannerVisible(true)
            setRecommendVisible(true)
        }
        AppLogger.logDebug(TAG, "onResume--$userVisibleHint")
        AppLogger.logDebug(TAG, "LibBookFragment --- >onResume--->${activity == null}")
        // Forces a refresh only on the first resume, and only with an empty adapter; every resume
        // clears firstResume afterwards.
        if (firstResume && (adapter.data == null || adapter.data.isEmpty())) {
            refreshLayout?.autoRefresh()
        }
        firstResume = false
    }

    override fun onPause() {
        super.onPause()
        // Auto-scroll stops on every pause and restarts in onResume or onHiddenChanged.
        setBannerVisible(false)
        setRecommendVisible(false)
        AppLogger.logDebug(TAG, "onPause--")
        setSignInPaused(false)
    }

    /**
     * True until the first onResume completes.
     */
    private var firstResume = true

    private fun setSignInPaused(paused: Boolean) {
        signInTask?.dismissIfNotPermitted(paused)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        setBannerVisible(!hidden)
        setRecommendVisible(!hidden)
        AppLogger.logDebug(TAG, "onHiddenChanged--$hidden")
        // Each time the fragment is shown again it scrolls to the top and reloads everything.
        if (!isHidden) {
            scrollToTopAndReload()
        }
    }

    private fun setBannerVisible(visible: Boolean) {
        if (visible) bannerView?.startAutoScroll() else bannerView?.stopAutoScroll()
    }

    private fun updateUnfinishedState() {
        // A book counts as unfinished when chapterStatus lies strictly between 0 and
        // lastUpChapterIdx. With lastUpChapterIdx 10, a status of 5 counts, while 0 or 10 does
        // not.
        val hasUnfinished = adapter.data.any { it.chapterStatus > 0 && it.chapterStatus < it.lastUpChapterIdx }
        callback?.onEditModeChanged(hasUnfinished)
    }

    /**
     * Reached from a long press: it fetches the book detail and, only if the activity is still
     * valid and novelInfo is present, shows the detail dialog.
     */
    private fun showNovelDialog(novelId: Int) {
        api.getNovelDetail(requireContext(), novelId, object : NovelApi.NovelDetailCallback {
            override fun onError(code: Int, msg: String?) {
                ApiErrorHandler.showErrorToast(code, msg)
            }

            override fun onLoaded(entity: BookDetail) {
                if (isActivityValid(activity)) {
                    entity.novelInfo?.let {
                        val dialog = LibBookDetailDialog.create(activity, it)
                        dialog.listener = object : LibBookDetailDialog.BookDetailListener {
                            override fun onRemove(novel: NovelInfo) {
                                // Removing from the dialog goes through removeBook, so local state
                                // changes only after the server confirms.
                                removeBook(novel.novelId)
                            }
                        }
                        CallbackHost.attach(dialog).show()
                    }
                }
            }
        })
    }

    private fun removeBook(novelId: Int) {
        api.setFavorite(activity, novelId, false, object : NovelApi.FavoriteCallback {
            override fun onError(code: Int, msg: String?) {
                ApiErrorHandler.showErrorToast(code, msg)
            }

            // After the server confirms, the book is removed from the adapter and from the
            // repository. The path built from primaryDir plus md5Half of the id is deleted, and
            // the unfinished flag is recomputed.
            override fun onSuccess() {
                ToastUtils.showToast(R.string.remove_success)
                adapter.removeById(novelId)
                repository.removeBook(novelId)
                val path = StoragePaths.primaryDir + Md5Utils.md5Half(novelId.toString())
                CacheErrorLog.delete(path)
                updateUnfinishedState()
            }
        })
    }

    /**
     * Routing: the placeholder returns home, and a book with lastChapterIdx above 0 opens at that
     * chapter, with lastReadTime converted to Int as the offset. Otherwise the local chapters are
     * looked up: if any exist the book opens at the first one with offset 0, and if none exist the
     * chapter list is requested from the server.
     */
    fun onItemClicked(item: NovelInfo?, position: Int) {
        if (item == null) return
        if (item.type == -2) {
            callback?.onHomeReturn()
            return
        }
        val novelId = item.novelId
        if (item.lastChapterIdx > 0) {
            openReader(position, novelId, item.lastUpChapterIdx, item.lastChapterIdx, item.lastReadTime.toInt())
        } else {
            // The local chapter lookup runs inside a DelayedTask scheduled with argument 0, and
            // the reader is opened from a nested DelayedTask started with execute.
            DelayedTask(0) { _, _, _ ->
                val chapters = repository.getChapters(novelId)
                if (chapters.isNotEmpty()) {
                    DelayedTask(0) { _, _, _ ->
                        val first = chapters[0]
                        openReader(
                            position,
                            novelId,
                            first.chapterIndex,
                            first.chapterIndex,
                            0
                        )
                    }.execute()
                } else {
                    requestChapters(position, item, item.lastUpChapterIdx)
                }
            }.schedule()
        }
    }

    /**
     * Requests the chapter list for the book with the fixed arguments shown, then opens the reader
     * on the first returned chapter.
     */
    private fun requestChapters(pos: Int, item: NovelInfo?, lastChapterId: Int) {
        if (item == null) return
        api.getChapterList(
            requireContext(),
            item.novelId,
            0,
            10,
            0,
            true,
            true,
            true,
            object : NovelApi.ChapterListCallback {
                override fun onError(code: Int, msg: String?) {
                    // Code 404000 shows the off-shelf toast and reloads the list; every other
                    // error gets the generic error toast.
                    if (code == 404000) {
                        ToastUtils.showToast(R.string.novel_off_shelf)
                        loadBookList()
                    } else {
                        ApiErrorHandler.showErrorToast(code, msg)
                    }
                }

                override fun onLoaded(
                    chapterList: ArrayList<ChapterInfo>?,
                    lastPurchasedIdx: Boolean,
                    isClosed: Int
                ) {
                    if (chapterList == null) return
                    chapterList.firstOrNull()?.let {
                        // A lastChapterIdx of 0 means the reader starts at the first returned
                        // chapter's index; any other value keeps the saved chapter.
                        val chapterId = if (item.lastChapterIdx == 0) it.chapterIndex else item.lastChapterIdx
                        openReader(pos, item.novelId, lastChapterId, chapterId, 0)
                    }
                }
            })
    }

    /**
     * Tags the payment source as FAVORITE with an empty extra, starts the reader with the
     * "bookshelf" source tag, and only then records the progress locally.
     */
    private fun openReader(pos: Int, bookId: Int, lastChapterId: Int, chapterId: Int, offset: Int) {
        val userConfig = AppConfig.getUserConfig()
        userConfig.setPaySource(PaySource.FAVORITE, "")
        ReadActivity.startReadActivity(requireContext(), bookId, chapterId, offset, "bookshelf")
        saveReadProgress(pos, bookId, lastChapterId)
    }

    private fun saveReadProgress(pos: Int, bookId: Int, lastChapterId: Int) {
        // Writes the server time in seconds and the chapter index into the adapter item at pos,
        // then refreshes the host's unfinished flag.
        val time = TimeUtils.getServerTimeSeconds()
        adapter.updateItem(pos, bookId, time, lastChapterId)
        updateUnfinishedState()
    }

    /**
     * Exposes the adapter's selectable items.
     */
    val adapterData: MutableList<NovelInfo>
        get() = adapter.getSelectableItems()
    /**
     * Recommendation errors are ignored, and a success binds the data only while the activity is
     * valid, passing 0 as the last argument.
     */
    private fun fetchRecommendations() {
        api.getRecommendNovels(
            requireContext(),
            false,
            object : NovelApi.RecommendCallback {
                override fun onError(code: Int, msg: String?) {}
                override fun onLoaded(tips: String, dataList: MutableList<NovelInfo>?) {
                    if (isActivityValid(activity)) {
                        recommendView?.bindData(tips, dataList, 0)
                    }
                }
            })
    }

    private fun setRecommendVisible(visible: Boolean) {
        if (visible) recommendView?.startAutoScroll() else recommendView?.stopAutoScroll()
    }

    companion object {
        private const val TAG = "log_lib"
    }
}
