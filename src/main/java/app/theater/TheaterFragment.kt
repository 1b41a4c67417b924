/*
 * Loads the home sections from the server and shows them in one list, with a state layout
 * switching between loading, failed, empty and content. initViews builds the adapter and its click
 * and retry listeners, then starts the first load. The loadSections callback alone moves the state
 * layout out of loading and hands the sections to the adapter. The views and adapter are nullable
 * fields because they are only set in initViews.
 */
package app.theater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ResultListener
import app.callback.TheaterAdapter
import app.user.VideoApi
import app.user.VideoSection
import app.util.ApiErrorHandler
import base.BaseFragment
import com.mayday.readit.R
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.widget.StateFrameLayout

/**
 * The theater tab of the home theater page: the sections (banner, row, grid) loaded from the
 * server in one list. Tapping a series opens its player; the banner players stop while the page
 * is paused or hidden.
 */
class TheaterFragment : BaseFragment() {

    private val repository by lazy { VideoApi() }
    private var stateLayout: StateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: TheaterAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_theater

    override fun initViews() {
        stateLayout = findView(R.id.state_frame_layout) as StateFrameLayout?
        recyclerView = findView(R.id.rv_content) as RecyclerView?
        val theaterAdapter = TheaterAdapter(this)
        theaterAdapter.setListener(ResultListener { _, item, sourceId ->
            EpisodePlayActivity.openVideo(context, item.videoId, SOURCE, sourceId)
        })
        // This field and the list's adapter hold the same instance, so the load callback and the
        // pause and hide handlers reach the adapter the list shows.
        adapter = theaterAdapter
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply this `adapter` is the RecyclerView's own property, since the receiver's
            // member takes precedence over the fragment field set above.
            adapter = theaterAdapter
        }
        stateLayout?.setOnRetryListener {
            // The layout goes back to loading before each retry, so the failed state does not stay
            // shown while the new request runs.
            stateLayout?.setState(StateFrameLayout.STATE_LOADING)
            loadSections()
        }
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        loadSections()
    }

    private fun loadSections() {
        repository.fetchHome(activity, object : VideoApi.HomeCallback {
            override fun onResult(code: Int, message: String?) {
                ApiErrorHandler.showErrorToast(code, message)
                // After a failure, the retry listener above is the way back to loading.
                stateLayout?.setState(StateFrameLayout.STATE_FAILED)
            }

            override fun onLoaded(t: Pair<List<VideoSection>, FloatWindowInfo?>) {
                // Only the sections part of the pair is read here; the float window info is
                // ignored.
                val sections = t.first
                if (sections.isEmpty()) {
                    stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
                } else {
                    stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
                    adapter?.setItems(sections.toMutableList())
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Only hiding stops the players; showing the page again does not restart them here.
        adapter?.stopAllPlayers()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            adapter?.stopAllPlayers()
        }
    }

    companion object {
        private const val SOURCE = "theater"
    }
}
