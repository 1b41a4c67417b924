/*
 * Shows favorite videos in a three-column grid in edit mode. Tapping an item toggles its
 * extraFirst flag (1 = selected). Select-all, delete and selection-count messages pass to and from
 * the parent fragment manager as fragment results. The initial list arrives through the
 * companion's pendingVideos, which initView takes once; if that list is empty, the first page is
 * fetched. Deletion asks for confirmation, removes the selected items on the server, then drops
 * them locally and either reloads or reports that nothing is left.
 */
package app.library

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import base.BaseFragment
import app.db.BookShelfManager
import app.meldelor.CallbackHost
import app.meldelor.DialogType
import app.home.decoration.GridEdgeDecoration
import app.user.VideoApi
import app.util.ApiErrorHandler
import app.util.FetchedAppSettings
import app.util.ToastUtils

class EditVideoFragment : BaseFragment() {

    /**
     * Rebuilt on each showDeleteDialog call; confirm and cancel both dismiss it.
     */
    private var deleteDialog: CallbackHost? = null

    companion object {
        /**
         * The list goes into a shared static field rather than into arguments, so a second
         * newInstance before the first view is created replaces the earlier list.
         */
        fun newInstance(list: List<EpisodeVideoEntity>): EditVideoFragment {
            pendingVideos = ArrayList()
            pendingVideos?.addAll(list)
            return EditVideoFragment()
        }

        /**
         * Shared by every instance; it is set to null once initView has taken its contents.
         */
        var pendingVideos: MutableList<EpisodeVideoEntity>? = null
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: EpisodeVideoAdapter? = null
    /**
     * The adapter receives this same list through setItems, and selection state lives on the
     * entities themselves.
     */
    val videos: MutableList<EpisodeVideoEntity> = ArrayList()

    private val presenter by lazy { VideoApi() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lib_edit_video
    }

    override fun initView() {

        // 注册全选监听
        parentFragmentManager.setFragmentResultListener("key_select_all_book_video", this) { key, result ->
            if (key == "key_select_all_book_video") {
                // Select-all does nothing while the list is empty.
                if (videos.isNotEmpty()) {
                    var uncheck = result.getBoolean("bundle_select_all_uncheck", false)
                    if (uncheck) {
                        videos.forEach { it.extraFirst = 0 }
                    } else {
                        // Here uncheck ends up meaning "select all": it is true unless every item
                        // is already selected. With 3 of 5 selected, all become 1; with 5 of 5,
                        // all become 0.
                        uncheck = !(videos.filter { it.extraFirst == 1 }.size == videos.size)
                        if (uncheck) {
                            videos.forEach { it.extraFirst = 1 }
                        } else {
                            videos.forEach { it.extraFirst = 0 }
                        }
                        // 更新编辑栏选中数量显示
                        notifySelectionChanged(uncheck)
                    }
                    // The payload lets the adapter rebind only the check mark.
                    adapter?.notifyItemRangeChanged(
                        0, adapter?.itemCount ?: 0, "payload_change_check"
                    )
                }
            }
        }

        // 注册删除监听
        parentFragmentManager.setFragmentResultListener("key_delete_video", this) { _, _ ->
            showDeleteDialog()
        }

        // The items are copied before the static list is cleared and nulled, so only the first
        // initView after newInstance sees them.
        pendingVideos?.let {
            videos.addAll(it)
        }
        pendingVideos?.clear()
        pendingVideos = null

        refreshLayout = findView(R.id.refresh_layout) as SmartRefreshLayout?
        recyclerView = findView(R.id.rv_content) as RecyclerView?

        context?.let {
            adapter = EpisodeVideoAdapter(it, true).also {
                it.listener = object : EpisodeVideoAdapter.EpisodeActionListener {
                    override fun onItemClick(position: Int, video: EpisodeVideoEntity) {
                        video.extraFirst = if (video.extraFirst == 1) 0 else 1
                        adapter?.notifyItemChanged(position, "payload_change_check")
                        // 计算当前是否有选中项（本次点击选中时直接为true）
                        val hasSelection = if (video.extraFirst == 1) true else {
                            videos.any { it.extraFirst == 1 }
                        }
                        // 通知 Activity 更新编辑栏选中数量
                        notifySelectionChanged(hasSelection)
                    }

                    override fun onItemLongClick(video: EpisodeVideoEntity) {
                    }
                }
            }
        }
        recyclerView?.run {
            layoutManager = GridLayoutManager(activity, 3)
            addItemDecoration(GridEdgeDecoration(false))
            this.adapter = this@EditVideoFragment.adapter
        }
        adapter?.setItems(videos)

        // Paging uses the last item's lastPlayTime as a cursor; 0 asks for the first page.
        refreshLayout?.setOnLoadMoreListener {
            if (videos.isEmpty()) {
                reloadFrom(0)
            } else {
                reloadFrom(videos.last().lastPlayTime)
            }
        }

        // Nothing was handed over, so the first page is loaded.
        if (videos.isEmpty()) {
            reloadFrom(0)
        }
    }

    private fun reloadFrom(lastPlayTime : Int) {

        presenter.fetchFavorites(activity, lastPlayTime, object : VideoApi.FavoriteListCallback {
            override fun onLoaded(hasMore: Boolean, list: List<EpisodeVideoEntity>) {
                refreshLayout?.finishLoadMore()

                // Only an empty page turns load-more off; hasMore is not read.
                if (list.isEmpty()) {
                    refreshLayout?.setEnableLoadMore(false)
                } else {
                    refreshLayout?.setEnableLoadMore(true)
                    videos.addAll(list)
                    adapter?.setItems(videos)
                }
                // If the list is still empty after loading, the parent is told that no favorite
                // videos remain.
                if (videos.isEmpty()) {
                    parentFragmentManager.setFragmentResult("key_del_all_video", bundleOf())
                }
            }

            // A failed request also ends the load-more animation.
            override fun onResult(code: Int, message: String?) {
                refreshLayout?.finishLoadMore()
                ApiErrorHandler.showErrorToast(code, message)
            }
        })
    }

    // 删除收藏的视频
    private fun showDeleteDialog() {
        activity?.let { mActivity ->
            deleteDialog =
                CallbackHost.createTwoButtons(
                    DialogType.Cancelable, mActivity, R.string.delete_favorite_tip,
                    R.string.confirm, { performDelete(mActivity) },
                    R.string.cancel, ::cancelDelete
                )
        }
        deleteDialog?.show()
    }

    private fun performDelete(activity: FragmentActivity) {
        deleteDialog?.dismiss()

        // 获取选中视频的 ID
        val selectedVideoIds = videos.filter { it.extraFirst == 1 }.map { it.videoId }
        // With nothing selected, the dialog closes and no request is sent.
        if (selectedVideoIds.isEmpty()) return

        presenter.removeFavorites(activity, selectedVideoIds, object : VideoApi.VideoFavoriteCallback {
            override fun onCountUpdated(videoIds: List<Int>, remainingCollectCount: Int) {
                // The loop walks backward so that removeAt does not shift indices still to be
                // visited. It removes items flagged as selected now, not the videoIds returned by
                // the server.
                for (i in videos.size - 1 downTo 0) {
                    val ev = videos[i]
                    if (ev.extraFirst == 1) {
                        FetchedAppSettings.needsRefresh = true
                        // The shelf's favorite state is updated for each removed video.
                        BookShelfManager.getInstance().setFavorite(ev.videoId, false, ev.favoriteCount)
                        videos.removeAt(i)
                    }
                }

                adapter?.setItems(videos)
                // 更新编辑栏选中数量显示（已删除的项不再统计）
                notifySelectionChanged(false)

                // 如果删除完后列表为空，且总数仍大于 0，重新加载第一页
                if (videos.isEmpty()) {
                    // A positive remaining count means favorites exist on the server that were
                    // never loaded, so page one is fetched again.
                    if (remainingCollectCount > 0) {
                        reloadFrom(0)
                    } else {
                        // 全部删完，发 key_del_all_video
                        parentFragmentManager.setFragmentResult(
                            "key_del_all_video", bundleOf()
                        )
                    }
                }
            }

            override fun onFavorited(videoId: Int) { }

            override fun onResult(code: Int, message: String?) {
                ToastUtils.showText(message)
            }
        })
    }

    private fun cancelDelete() {
        deleteDialog?.dismiss()
    }

    /** 通知 Activity 编辑栏当前选中数量 */
    private fun notifySelectionChanged(hasSelection: Boolean) {
        // The count is sent alongside the hasSelection flag so the edit bar can show both.
        val selectedCount = videos.count { it.extraFirst == 1 }
        parentFragmentManager.setFragmentResult(
            "key_select_video",
            bundleOf(
                "bundle_select_video" to hasSelection,
                "bundle_select_nums" to selectedCount
            )
        )
    }
}
