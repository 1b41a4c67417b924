/*
 * Shows the user's video watch history as a paged, pull-to-refresh list. Each row can be deleted,
 * played or added to the shelf, and a fragment result opens a confirmation to delete everything.
 * The VideoApi presenter sends every history load and delete result to the single listCallback
 * object. That callback updates the adapter, switches the refresh layout's gestures on or off and
 * sets the state frame to content or empty. loadPage with id 0 asks for a fresh first page, and
 * load-more passes the adapter's last episode id to continue after it; every resume after the
 * first reloads the first page.
 */
package app.historyvideo

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.util.ApiErrorHandler
import app.util.FetchedAppSettings
import app.util.ToastUtils
import app.db.BookShelfManager
import base.BaseFragment
import app.user.VideoApi
import app.meldelor.CallbackHost
import app.meldelor.DialogType
import app.shelf.HistoryVideoAdapter

class HistoryVideoFragment : BaseFragment() {

    private var stateFrame: StateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var adapter: HistoryVideoAdapter? = null
    /**
     * Kept in a field so the button lambdas, created before the dialog exists, can dismiss it
     * later.
     */
    private var confirmDialog: CallbackHost? = null
    private var visible = false
    private var firstResume = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_history_video
    }

    private val presenter by lazy { VideoApi() }
    /**
     * Used by both fetchHistory and deleteHistory, so loads and deletions share one place that
     * updates the list and its state.
     */
    private val listCallback: VideoApi.HistoryCallback = object : VideoApi.HistoryCallback {
        override fun onLoaded(isRefresh: Boolean, list: List<EpisodeVideoEntity>) {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            adapter?.updateItems(list, isRefresh)
            // Load-more stays on only while the last response had items, so an empty page stops
            // further paging.
            refreshLayout?.setEnableLoadMore(list.isNotEmpty())
            // An empty first page shows the empty state, which also turns off both gestures; a
            // non-empty first page turns refresh back on in case showEmpty turned it off earlier.
            if (isRefresh && list.isEmpty()) {
                showEmpty()
            } else if (isRefresh) {
                refreshLayout?.setEnableRefresh(true)
                stateFrame?.state = StateFrameLayout.STATE_CONTENT
            }
        }

        // A partial delete removes each returned id and reloads only when the list has become
        // empty, so onLoaded can show the empty state. A null id list removes nothing and only
        // runs the emptiness check.
        override fun onDeleted(episodeIds: List<Int>?, isDeleteAll: Boolean) {
            if(isDeleteAll){
                adapter?.clearItems()
                loadPage()
            }else {
                episodeIds?.forEach {
                    adapter?.removeItem(it)
                }
                if(adapter?.isEmpty() == true){
                    loadPage()
                }
            }
        }

        // Both spinners are stopped so a failed request doesn't leave an indicator running, and
        // the state frame is left unchanged.
        override fun onResult(errCode: Int, errMsg: String?) {
            ApiErrorHandler.showErrorToast(errCode,errMsg)
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()

        }
    }

    override fun initViews() {
        // Registered on the parent fragment manager under "key_del_all_video" and tied to this
        // fragment's lifecycle; the result bundle is ignored.
        parentFragmentManager.setFragmentResultListener(
            "key_del_all_video",
            this,
        ) { resKey: String, _: Bundle ->
            when (resKey) {
                "key_del_all_video" -> {
                    confirmDeleteAll()
                }
            }
        }

        stateFrame = findView(R.id.state_frame_layout)
        recyclerView = findView(R.id.recyclerView)
        refreshLayout = findView(R.id.refresh_layout)
        refreshLayout?.setOnRefreshListener {
            loadPage()
        }
        context?.let {
            // The adapter is created only when a context exists; otherwise it stays null and every
            // adapter?. call below does nothing.
            adapter = HistoryVideoAdapter(it)
        }
        adapter?.listener = (
            object : HistoryVideoAdapter.ItemActionListener {
                override fun onDeleteClick(position: Int, itemData: EpisodeVideoEntity) {
                    // Passing false for isDeleteAll makes onDeleted remove just this id rather
                    // than clearing the list.
                    presenter.deleteHistory(context,arrayListOf(itemData.videoId),false,listCallback)
                }

                override fun onItemClick(position: Int, itemData: EpisodeVideoEntity) {
                    // A lastPlayEpisodeIdx of 0 counts as never played. For example, last 0 and
                    // first 1 plays episode 1, while last 5 resumes at 5.
                    val episodeIdx = if(itemData.lastPlayEpisodeIdx ==0 ) itemData.firstEpisodeIdx else itemData.lastPlayEpisodeIdx
                    presenter.fetchEpisode(context,itemData.videoId,episodeIdx,"history",null,true,object :
                        VideoApi.EpisodeDetailCallback {
                        override fun onResult(errCode: Int, errMsg: String?) {
                            ApiErrorHandler.showErrorToast(errCode,errMsg)
                            // this error code drops the video from the local history and reloads the list
                            if(errCode==404012){
                                BookShelfManager.getInstance().removeVideo(itemData.videoId)
                                loadPage()
                            }
                        }

                        override fun onLoaded(detailEntity: EpisodeDetailEntity) {
                            EpisodePlayActivity.openDetail(this@HistoryVideoFragment.context,detailEntity,"history")
                        }
                    })
                }

                override fun onAddShelfClick(position: Int, itemData: EpisodeVideoEntity) {
                    // Without a context the row is re-bound instead of calling the API.
                    if(context==null){
                        adapter?.notifyItemChanged(position)
                        return
                    }
                    presenter.addFavorite(context,itemData.videoId,"history",null,object : VideoApi.VideoFavoriteCallback{
                        override fun onFavorited(videoId: Int) {
                            // Runs only if the item is still in the adapter. The local shelf
                            // record is marked favorite with the adapter's count plus one, so
                            // favoriteCount 12 is stored as 13.
                            adapter?.findItemById(videoId)?.let {
                                FetchedAppSettings.setAutoCollect(true)
                                BookShelfManager.getInstance().setFavorite(videoId,true,it.favoriteCount+1)
                            }
                            // The row is refreshed only while the activity is alive, so a late
                            // callback doesn't touch a finished screen.
                            if(isActivityAlive(activity)){
                                adapter?.refreshEntity(itemData.videoId)
                            }
                            ToastUtils.showToast(R.string.player_auto_add_collect_tip)
                        }

                        override fun onCountUpdated(videoIds: List<Int>, favorite: Int) {
                        }

                        override fun onResult(errCode: Int, errMsg: String?) {
                            // On failure the row is re-bound so it shows the unchanged item again.
                            if(isActivityAlive(activity)){
                                adapter?.notifyItemChanged(position)
                            }
                            ApiErrorHandler.showErrorToast(errCode,errMsg)
                        }
                    })

                }
            }
        )
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = this@HistoryVideoFragment.adapter
        }
        stateFrame?.setOnRetryListener {
            // Shows the loading state first; autoRefresh then fires the refresh listener, which
            // calls loadPage.
            stateFrame?.state = StateFrameLayout.STATE_LOADING
            refreshLayout?.autoRefresh()
        }
        // Triggering the refresh here fires the listener set above and loads the first page; onResume
        // relies on this and skips its first call.
        refreshLayout?.autoRefresh()
        refreshLayout?.setOnLoadMoreListener {
            // -1 covers both a null adapter and an adapter with no last id, and in that case no
            // request is made.
            val lastIdx = adapter?.getLastEpisodeId() ?: -1
            if (lastIdx != -1) {
                loadPage(lastIdx)
            }
        }

    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
    }

    override fun onResume() {
        super.onResume()
        // the first page is already requested from initViews
        if(firstResume){
            firstResume = false
            return
        }
        loadPage()
    }


    /**
     * A refreshId of 0 asks for the first page; any other value continues after that episode id.
     */
    private fun loadPage(refreshId: Int =0) {
        presenter.fetchHistory(context,refreshId,listCallback)
    }

    private fun showEmpty() {
        // Does nothing if the state frame wasn't found.
        stateFrame?.let {
            refreshLayout?.setEnableLoadMore(false)
            refreshLayout?.setEnableRefresh(false)
            it.state = StateFrameLayout.STATE_EMPTY
        }
    }

    private fun confirmDeleteAll() {
        // With nothing loaded, a toast is shown instead of the dialog.
        if (adapter?.isEmpty() == true) {
            ToastUtils.showToast(R.string.no_history_delete)
            return
        }
        activity?.let { act ->
            confirmDialog = CallbackHost.createTwoButtons(
                DialogType.Cancelable,
                act,
                R.string.delete_history_video_tip,
                R.string.confirm,
                {
                    confirmDialog?.dismiss()
                    adapter?.let {
                        // The ids come from the adapter's loaded items. With isDeleteAll true,
                        // onDeleted clears the adapter and reloads.
                        presenter.deleteHistory(
                            act,
                            it.getEpisodeIds(),
                            true,
                            listCallback
                        )
                    }

                },
                R.string.cancel,
                {
                    confirmDialog?.dismiss()
                }
            )
            confirmDialog?.show()
        }
    }


}
