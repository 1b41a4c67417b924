/*
 * Shows the user's favorited videos in a three-column grid, with pull-to-refresh and paging keyed
 * by the last item's id. Loads start in onCreate, on refresh, on retry, whenever the fragment
 * becomes unhidden, and on the first resume if the adapter is still empty. A tap either asks the
 * host to show its home tabs or fetches the episode and opens playback. A long press opens a
 * detail dialog that can play or remove the video. A removal updates BookShelfManager and the
 * adapter, and reloads the list when no playable items remain.
 */
package app.library

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.db.BookShelfManager
import app.dialog.LibVideoDetailDialog
import app.meldelor.CallbackHost
import app.home.decoration.GridEdgeDecoration
import app.user.VideoApi
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.FetchedAppSettings
import app.util.ToastUtils
import com.pelnoren.audiobook.controller.activity.HomeActivity
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class LibVideoFragment : BaseFragment() {

    /**
     * Set only when the attached context is a HomeActivity, which is cast to HomeCallback;
     * otherwise it stays null and the tab request is skipped.
     */
    var activityCallback: LibraryFragment.HomeCallback? = null
    var refreshLayout: SmartRefreshLayout? = null
    var stateLayout: StateFrameLayout? = null
    var recyclerView: RecyclerView? = null
    var adapter: EpisodeVideoAdapter? = null

    private val presenterLazy: VideoApi by lazy { VideoApi() }
    private val presenter: VideoApi get() = presenterLazy

    var firstResume = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_lib_video
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeActivity) {
            activityCallback = context as LibraryFragment.HomeCallback
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logDebug("log_lib", "LibVideoFragment --- >onCreate--->" + (activity == null).toString())
        // Starts the first-page load before initViews has created the views or the adapter; the
        // callback reaches them only through nullable references.
        loadVideos(0)
    }

    override fun initViews() {
        refreshLayout = findView(R.id.refresh_layout) as SmartRefreshLayout?
        stateLayout = findView(R.id.state_layout) as StateFrameLayout?
        recyclerView = findView(R.id.rv_content) as RecyclerView?
        stateLayout?.setOnRetryListener { onStateRetry() }

        run {
            // Without a context the adapter is never created, and every later adapter?. call does
            // nothing.
            val context = context ?: return@run
            adapter = EpisodeVideoAdapter(context).also {
                it.listener = object : EpisodeVideoAdapter.EpisodeActionListener {
                    override fun onItemClick(position: Int, item: EpisodeVideoEntity) {
                        // Items whose extraSecond is 1 make the host show its home tabs instead of
                        // starting playback.
                        if (item.extraSecond == 1) {
                            activityCallback?.onHomeTabsVisible(true)
                        } else {
                            requestPlayback(item)
                        }
                    }

                    override fun onItemLongClick(item: EpisodeVideoEntity) {
                        showVideoDialog(item)
                    }
                }
            }
        }

        run {
            val recycler = recyclerView ?: return@run
            val context = activity
            recycler.layoutManager = GridLayoutManager(context, 3)
            recycler.addItemDecoration(GridEdgeDecoration())
            recycler.adapter = adapter
        }

        refreshLayout?.setOnRefreshListener { onRefresh() }
        refreshLayout?.setOnLoadMoreListener { onLoadMore() }
    }

    fun onRefresh() {
        loadVideos(0)
    }

    fun onLoadMore() {
        // Pages by the id of the last item; with no adapter it falls back to 0, which reloads the
        // first page.
        loadVideos(adapter?.getLastItemId() ?: 0)
    }

    fun onStateRetry() {
        // autoRefresh fires the refresh listener, which reaches loadVideos(0).
        refreshLayout?.autoRefresh()
    }

    fun loadVideos(lastId: Int) {
        if (lastId == 0) {
            recyclerView?.scrollToPosition(0)
        }

        presenter.fetchFavorites(activity, lastId, object : VideoApi.FavoriteListCallback {
            override fun onLoaded(isFirstPage: Boolean, videos: List<EpisodeVideoEntity>) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()

                // A first page replaces the items and later pages are appended.
                if (isFirstPage) {
                    adapter?.setItems(videos)
                } else {
                    adapter?.addItems(videos)
                }

                // Load more stays enabled only while pages return items, so an empty page ends
                // paging.
                refreshLayout?.setEnableLoadMore(videos.isNotEmpty())
            }

            // Both indicators are stopped on error as well, so neither keeps spinning.
            override fun onResult(code: Int, msg: String?) {
                ApiErrorHandler.showErrorToast(code, msg)
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        })
    }

    fun showVideoDialog(item: EpisodeVideoEntity) {
        val context = activity
        if (isActivityValid(context)) {
            val dialog = LibVideoDetailDialog.create(context, item)
            dialog.listener = object : LibVideoDetailDialog.EpisodeListener {
                override fun onEpisodeClick(info: EpisodeVideoEntity) {
                    requestPlayback(info)
                }

                override fun onRemove(info: EpisodeVideoEntity) {
                    deleteVideos(info.videoId)
                }
            }
            CallbackHost.attach(dialog).show()
        }
    }

    fun requestPlayback(b: EpisodeVideoEntity) {
        presenter.fetchEpisode(
            context,
            b.videoId,
            if (b.lastPlayEpisodeIdx == 0) b.firstEpisodeIdx else b.lastPlayEpisodeIdx,
            "favoritePage",
            null,
            true,
            object : VideoApi.EpisodeDetailCallback {
                override fun onLoaded(detail: EpisodeDetailEntity) {
                    EpisodePlayActivity.openDetail(context, detail, "favoritePage")
                }

                override fun onResult(code: Int, msg: String?) {
                    ApiErrorHandler.showErrorToast(code, msg)
                    // For this code the list reloads from page one and the video is dropped from
                    // BookShelfManager.
                    if (code == 404012) {
                        loadVideos(0)
                        BookShelfManager.getInstance().removeVideo(b.videoId)
                    }
                }
            }
        )

    }

    fun deleteVideos(videoId: Int) {
        // A single id is wrapped in a list; onFavorited is left empty.
        presenter.removeFavorites(context, mutableListOf(videoId), object : VideoApi.VideoFavoriteCallback {
            override fun onFavorited(favoriteCount: Int) {
            }

            // Each returned id still in the adapter flags FetchedAppSettings.needsRefresh and is
            // marked not favorite in the shelf with its stored favoriteCount; the item is removed
            // from the adapter either way.
            override fun onCountUpdated(ids: List<Int>, favoriteCount: Int) {
                for (id in ids) {
                    val videoId = id.toInt()
                    val video = adapter?.findItemById(videoId)
                    if (video != null) {
                        FetchedAppSettings.needsRefresh = true
                        BookShelfManager.getInstance().setFavorite(videoId, false, video.favoriteCount)
                    }
                    adapter?.removeItemById(videoId)
                }
                // Reloads from page one when no playable items remain but the reported
                // favoriteCount is above zero.
                if (adapter != null && !adapter!!.hasPlayableItems() && favoriteCount > 0) {
                    loadVideos(0)
                }
            }

            override fun onResult(code: Int, msg: String?) {
                ToastUtils.showText(msg)
            }
        })
    }

    /**
     * Returns the items without placeholders, or null when no adapter exists.
     */
    fun getVideoList(): List<EpisodeVideoEntity>? {
        return adapter?.getNonPlaceholderItems()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.logDebug("log_lib", "onHiddenChanged--" + hidden)
        // Reloads from the first page whenever isHidden is false, whichever way the hidden state
        // changed.
        if (!isHidden) {
            loadVideos(0)
        }
    }

    public override fun onResume() {
        super.onResume()
        AppLogger.logDebug("log_lib", "onResume--" + userVisibleHint)
        AppLogger.logDebug("log_lib", "LibBookFragment --- >onResume--->" + (activity == null).toString())
        // Only the first resume can auto-refresh, and only if the adapter is missing or has no
        // items; firstResume is cleared after every resume.
        if (firstResume) {
            val items = adapter?.items
            if (items.isNullOrEmpty()) {
                refreshLayout?.autoRefresh()
            }
        }
        firstResume = false
    }
}
