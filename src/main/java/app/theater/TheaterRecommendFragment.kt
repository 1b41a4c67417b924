/*
 * Shows a vertically paged feed of recommended videos that all share one ExoPlayer, plays the page
 * that snaps into view, and reports when playback starts and stops. onCreate builds the paging
 * layout manager, the player with its listener, and the adapter. initViews attaches them to the
 * RecyclerView and fetches the list unless the fragment is being restored. Player callbacks send
 * payloads to the adapter to show loading, playing and error views for the current page. The
 * timing fields add up watch time between reportPlayStart and reportPlayStop, and resumePlayback
 * may merge stored recommend records back into the list.
 */
package app.theater

import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity
import com.pelnoren.audiobook.controller.activity.video.ViewPagerLayoutManager
import com.pelnoren.audiobook.controller.activity.video.VideoActivityInit
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.model.TheaterRecommendEntity
import com.pelnoren.audiobook.widget.InterceptRecycleView
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.FetchedAppSettings
import app.util.TimeUtils
import app.util.ToastUtils
import app.config.AppConfig
import app.db.BookShelfManager
import app.event2.EventListener
import app.event2.GlobalEventBus
import app.user.EventReporter
import app.user.HomePageConfig
import app.user.VideoApi
import org.json.JSONException
import org.json.JSONObject
import base.BaseFragment
import task.DelayedTask

class TheaterRecommendFragment : BaseFragment() {

    companion object

    /**
     * Created on first use; it fetches recommends and episode details, changes favorites and sends
     * stop reports.
     */
    private val repository by lazy { VideoApi() }

    private var stateLayout: StateFrameLayout? = null
    /**
     * Keyed by videoId, it holds the wall-clock time at which the player began loading that item
     * from position 0. onIsPlayingChanged subtracts this time to get loadDuration, and the code
     * here only ever writes entries, never removes them.
     */
    private val startLoadingTimes = hashMapOf<Int, Long>()
    private var recyclerView: InterceptRecycleView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var player: ExoPlayer? = null
    private var adapter: TheaterRecommendAdapter? = null
    /**
     * Adapter position of the page that owns the shared player. Every payload and entity lookup
     * uses it, so it must be moved before autoPlayAt is called for a new page.
     */
    private var currentIndex = 0

    // ---- Event report state ----
    private var sessionStartTime = 0L
    /**
     * Start of the current playing stretch, set when playback begins and reset to 0 by
     * reportPlayStop.
     */
    private var playStartTime = 0L
    /**
     * Milliseconds actually played so far; 0 means no start has been reported yet, so the next
     * switch to playing calls reportPlayStart.
     */
    private var playTotalTime = 0L
    /**
     * reportPlayStop adds the open stretch only if playStartTime is later than pauseTime. Example:
     * play at 1000 and pause at 4000, so the listener adds 3000; a stop at 9000 sees 1000 < 4000,
     * adds nothing and reports 3000.
     */
    private var pauseTime = 0L
    /**
     * Set on restore, so that the next resumePlayback reloads the list instead of playing.
     */
    private var needsReload = false
    /**
     * Lets the first onResume set FetchedAppSettings.needsRefresh before it resumes playback.
     */
    private var firstResume = true

    // ---- Collect listener ----
    private val collectListener = object : VideoApi.VideoFavoriteCallback {
        // On failure a toast is shown and the adapter is left as it was.
        override fun onResult(code: Int, message: String?) {
            ApiErrorHandler.showErrorToast(code, message)
        }

        // Every id in videoIds is marked as not favorited; favoriteCount is not used here.
        override fun onCountUpdated(videoIds: List<Int>, favoriteCount: Int) {
            ToastUtils.showToast(R.string.player_del_collect_tip)
            for (id in videoIds) {
                adapter?.updateCollectState(false, id)
            }
        }

        // Marks the single video as favorited after the add succeeds.
        override fun onFavorited(videoId: Int) {
            ToastUtils.showToast(R.string.player_auto_add_collect_tip)
            adapter?.updateCollectState(true, videoId)
        }
    }

    // ---- Event bus listener ----
    private val eventListener =
        EventListener { _, event, args ->
            if (event == 9) {
                // Acts only on event 9 with exactly one Int argument. It skips items whose
                // favorite is already 1, so repeated events don't redraw the row.
                if (args != null && args.size == 1) {
                    val videoId = args[0]
                    if (videoId is Int && adapter != null) {
                        val item = adapter!!.findEntityById(videoId)
                        if (item != null && item.favorite != 1) {
                            adapter?.updateCollectState(true, videoId)
                        }
                    }
                }
            }
        }

    override fun getLayoutId(): Int = R.layout.fragment_theater_recommend

    /**
     * Kept so that initViews, which runs after onCreate, can tell a fresh start from a restore.
     */
    private var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // Paired with unsubscribeGlobal in onDestroy.
        GlobalEventBus.subscribeAll(eventListener, 9)
        // Without a context nothing below is built and layoutManager, player and adapter stay
        // null; later code reaches them through safe calls.
        val context = this.context ?: return

        // LayoutManager
        layoutManager = ViewPagerLayoutManager(context, LinearLayoutManager.VERTICAL).also {
            // On a new page it reports stop while currentIndex still points at the old item, stops
            // the shared player and pauses the old row. Only then does it move currentIndex and
            // start the new page. A selection from the bottom calls duplicateItems so the feed can
            // keep scrolling.
            it.setOnPageSelectedListener { position, fromBottom ->
                AppLogger.logDebug("log_recommend", "onPageSelected-->$position")
                if (currentIndex != position) {
                    // Report stop for the previous item
                    reportPlayStop()
                    player?.stop()
                    adapter?.notifyItemChanged(currentIndex, "payload_pause_video")
                    currentIndex = position
                    adapter?.autoPlayAt(position)
                }
                if (fromBottom) {
                    adapter?.duplicateItems()
                }
            }
        }

        // ExoPlayer
        val playerBuilder = ExoPlayer.Builder(context)
        // The custom media source factory is used only when one is returned; otherwise the builder
        // keeps its default.
        VideoActivityInit.createDataSourceFactory()?.let {
            playerBuilder.setMediaSourceFactory(it)
        }
        // Decoder fallback lets ExoPlayer try another decoder when the first one fails to
        // initialize.
        playerBuilder.setRenderersFactory(DefaultRenderersFactory(context).setEnableDecoderFallback(true))
        val newPlayer = playerBuilder.build().apply {
            addListener(object : Player.Listener {
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    super.onIsLoadingChanged(isLoading)
                    AppLogger.logDebug("log_play_event", "onIsLoadingChanged--->$isLoading-------->${currentMediaItem?.mediaId}----->$currentPosition")
                    // Remember when loading of the current item started
                    if (isLoading && currentPosition == 0L) {
                        try {
                            adapter?.getEntityAt(currentIndex)?.let {
                                startLoadingTimes[it.videoId] = System.currentTimeMillis()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    AppLogger.logDebug("log_play_event", "onIsPlayingChanged--->$isPlaying-------->${currentMediaItem?.mediaId}")
                    adapter?.let { currentAdapter ->
                        // Paused mid-playback: show the loading state
                        if (!isPlaying && (player?.currentPosition ?: 0L) > 0L &&
                            (player?.currentPosition ?: 0L) >= (player?.bufferedPosition ?: 0L)
                        ) {
                            currentAdapter.notifyItemChanged(currentIndex, "payload_start_buffer_loading")
                        }

                        // If playing, clear loading
                        if (isPlaying && currentIndex in 0 until currentAdapter.itemCount) {
                            adapter?.notifyItemChanged(currentIndex, "payload_start_playing")
                        }
                    }

                    // --- Event report ---
                    if (isPlaying) {
                        // Each switch to playing restarts the stretch clock, but reportPlayStart
                        // runs only when nothing has been added up since the last stop.
                        // sessionStartTime comes from server time and goes into the stop report.
                        playStartTime = System.currentTimeMillis()
                        if (playTotalTime == 0L) {
                            // This return leaves onIsPlayingChanged completely when there is no
                            // entity.
                            val entity = adapter?.getEntityAt(currentIndex) ?: return
                            sessionStartTime = TimeUtils.getServerTimeMillis()
                            // Example: loading began at 10000 and playing at 10750, giving 750;
                            // with no recorded entry it is 0.
                            val loadDuration = startLoadingTimes[entity.videoId]?.let {
                                (System.currentTimeMillis() - it).toInt()
                            } ?: 0
                            AppLogger.logDebug("log_play", "--loadDuration--->$loadDuration")
                            reportPlayStart(entity.videoId, entity.firstEpisode?.currIndex ?: 0,
                                player?.currentPosition?.toInt() ?: 0, loadDuration, entity.source, null)
                        }
                    } else {
                        // Pausing closes the open stretch and adds it to playTotalTime.
                        pauseTime = System.currentTimeMillis()
                        if (playStartTime > 0) {
                            playTotalTime += System.currentTimeMillis() - playStartTime
                        }
                        AppLogger.logDebug("log_play_3", "---onPause----mCurrentPlayTotalTimes--->$playTotalTime")
                    }
                }

                override fun onPlaybackStateChanged(state: Int) {
                    super.onPlaybackStateChanged(state)
                    AppLogger.logDebug("log_play_event", "---onPlaybackStateChanged--->$state")
                    try {
                        if (state == Player.STATE_BUFFERING) {
                            adapter?.notifyItemChanged(currentIndex, "payload_start_buffer_loading")
                        }
                        if (state == Player.STATE_READY) {
                            adapter?.notifyItemChanged(currentIndex, "payload_stop_buffer_loading")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // At the end the player is stopped and the stop is reported before deciding
                    // where to go next.
                    if (state == Player.STATE_ENDED) {
                        player?.stop()
                        reportPlayStop()
                        val currentAdapter = adapter ?: return
                        val entity = currentAdapter.getEntityAt(currentIndex) ?: return
                        // If next episode exists, jump to fullscreen player
                        if (entity.nextPlayEpisodeIdx > 0 &&
                            (entity.firstEpisode == null || entity.finalEpisodeIdx != entity.firstEpisode?.currIndex)) {
                            EpisodePlayActivity.openEpisode(this@TheaterRecommendFragment.context, entity.videoId,
                                entity.nextPlayEpisodeIdx, entity.source)
                            return
                        }
                        // Otherwise scroll to next item
                        if (currentIndex + 1 < (adapter?.itemCount ?: 0)) {
                            recyclerView?.smoothScrollToPosition(currentIndex + 1)
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    AppLogger.logDebug("log_play_event", "onPlayerError--->$error")
                    val currentPlayer = player
                    // The error view shows when the position is 0, or when it equals the entity's
                    // stored lastPlayDuration. Example: with lastPlayDuration 30000, an error at
                    // 30000 shows the view, but one at 45000 is ignored.
                    if (currentPlayer == null || currentPlayer.currentPosition != 0L) {
                        val position = player?.currentPosition
                        val lastPlayDuration = adapter?.getEntityAt(currentIndex)?.lastPlayDuration?.toLong()
                        if (position != lastPlayDuration) {
                            return
                        }
                    }
                    // Show the error view for the current item
                    val itemCount = adapter?.itemCount ?: 0
                    // The range check keeps the payload within the adapter's items.
                    if (currentIndex in 0 until itemCount) {
                        adapter?.notifyItemChanged(currentIndex, "payload_show_error_view_only")
                    }
                }

                override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                    super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                    AppLogger.logDebug("log_play_event", "--onPositionDiscontinuity---->$reason----->${player?.currentPosition}")
                    // After a seek while not playing, prepare and play restart playback at the new
                    // position.
                    if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                        if (player != null && !player!!.isPlaying) {
                            player?.prepare()
                            player?.play()
                        }
                        // Example: a duration of 60000 and newPosition.positionMs of 56000 leaves 4000,
                        // which is within 0..5000, so the next tip is shown. A value of 0 is
                        // excluded.
                        val remaining = (player?.duration ?: 0L) - newPosition.positionMs
                        if (remaining in 0..5000 && newPosition.positionMs > 0) {
                            showPlayNextTip()
                        }
                    }
                }
            })
            // Prepared items start by themselves, and with repeat off STATE_ENDED is reached, so
            // the end handling above runs.
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
        }
        player = newPlayer

        // Adapter
        val recommendAdapter = TheaterRecommendAdapter(context, this, newPlayer, childFragmentManager)
        recommendAdapter.listener = object : TheaterRecommendAdapter.Listener {
            override fun onPlayEnded() {
                showPlayNextTip()
            }

            // A tap on the controls refreshes the current item's details from the server.
            override fun onControllerTap() {
                adapter?.getEntityAt(currentIndex)?.let { fetchVideoUpdateTime(it, recommendAdapter) }
            }

            // Both branches send their result to collectListener.
            override fun onCollectClick(addCollect: Boolean, theaterRecommendEntity: TheaterRecommendEntity) {
                if (addCollect) {
                    repository.addFavorite(this@TheaterRecommendFragment.context, theaterRecommendEntity.videoId,
                        theaterRecommendEntity.source, null, collectListener)
                } else {
                    repository.removeFavorites(this@TheaterRecommendFragment.context,
                        arrayListOf(theaterRecommendEntity.videoId), collectListener)
                }
            }

            // Pauses first, so the position copied into lastPlayDuration and used by
            // reportPlayStop is the paused one. The full-screen detail screen then opens with the
            // copied data.
            override fun onFullscreenChange(enterFullscreen: Boolean) {
                val fragmentContext = this@TheaterRecommendFragment.context ?: return
                val entity = adapter?.getEntityAt(currentIndex) ?: return
                recommendAdapter.mExoPlayer.pause()

                val allInfo = EpisodeDetailEntity().apply {
                    lastPlayDuration = recommendAdapter.mExoPlayer.currentPosition.toInt()
                    video = EpisodeVideoEntity().apply {
                        videoId = entity.videoId
                        name = entity.name
                        finished = entity.finished
                        favorite = entity.favorite
                        favoriteCount = entity.favoriteCount
                        cover = entity.cover
                        episodeCount = entity.episodeCount
                        updateTime = entity.updateTime
                        firstEpisodeIdx = entity.firstEpisodeIdx
                        lastPlayEpisodeIdx = entity.lastPlayEpisodeIdx
                        lastPlayDuration = entity.lastPlayDuration
                    }
                    val firstEp = entity.firstEpisode
                    if (firstEp != null) {
                        episodeIndex = firstEp.currIndex
                        episodePath = firstEp.episodesPath
                        // Inside apply, currentIndex resolves to the EpisodeDetailEntity property,
                        // not to the fragment's field.
                        currentIndex = firstEp.currIndex2
                        unlockStatus = 1
                    }
                    floatWindow = recommendAdapter.floatWindowInfo
                }
                reportPlayStop()
                EpisodePlayActivity.openDetail(fragmentContext, allInfo, entity.source)
            }

        }
        adapter = recommendAdapter
    }

    override fun initViews() {
        // Views are bound here, after onCreate has built the layout manager and adapter.
        stateLayout = findView(R.id.state_frame_layout) as StateFrameLayout?
        recyclerView = (findView(R.id.rv_content) as InterceptRecycleView?)?.apply {
            layoutManager = this@TheaterRecommendFragment.layoutManager
            adapter = this@TheaterRecommendFragment.adapter
        }
        // On a fresh start the list loads now. On restore, loading waits for resumePlayback
        // through needsReload, and onResume skips its first-run branch.
        if (savedInstanceState == null) {
            loadTheaterList()
        } else {
            firstResume = false
            needsReload = true
        }
        // Retry shows the loading state again and fetches the list again.
        stateLayout?.setOnRetryListener {
            stateLayout?.setState(StateFrameLayout.STATE_LOADING)
            loadTheaterList()
        }
    }

    private fun loadTheaterList() {
        repository.fetchRecommends(context, object : VideoApi.RecommendCallback {
            override fun onResult(code: Int, message: String?) {
                // Any error code puts the layout in the failed state.
                stateLayout?.setState(StateFrameLayout.STATE_FAILED)
            }

            override fun onLoaded(entity: HomePageConfig) {
                adapter?.floatWindowInfo = entity.floatWindow
                val list = entity.recommends
                // The list is stored before the emptiness check.
                BookShelfManager.getInstance().saveRecommendList(list)
                // A null or empty list shows the empty state; otherwise the data goes to the
                // adapter.
                if (list.isNullOrEmpty()) {
                    stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
                } else {
                    stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
                    adapter?.setData(list)
                }
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding pauses and reports stop; showing again resumes only if isShownNow is true.
        if (hidden) {
            player?.pause()
            reportPlayStop()
        } else {
            if (isShownNow()) resumePlayback()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume acts only if items are already loaded. Setting needsRefresh makes
        // resumePlayback merge the stored records.
        if (firstResume) {
            firstResume = false
            if (adapter != null && adapter!!.itemCount > 0) {
                if (isVisibleToUser() && isShownNow()) {
                    FetchedAppSettings.needsRefresh = true
                    resumePlayback()
                }
            }
            return
        }
        if (isVisibleToUser() && isShownNow()) {
            resumePlayback()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses before reporting, so the report uses the paused position.
        player?.pause()
        reportPlayStop()
    }

    /**
     * A pending reload wins and fetches the list; otherwise it either merges stored records or
     * simply resumes the player.
     */
    fun resumePlayback() {
        if (needsReload) {
            needsReload = false
            loadTheaterList()
            return
        }
        // It does nothing unless the state layout reports state 4 and the adapter holds items.
        if (stateLayout != null && stateLayout!!.getCurrentState() == 4 &&
            adapter != null && adapter!!.itemCount > 0) {
            if (FetchedAppSettings.needsRefresh) {
                FetchedAppSettings.needsRefresh = false
                // Read the stored records first, then merge them into the list
                DelayedTask(0) { _, _, _ ->
                    val currentList = BookShelfManager.getInstance().getTheaterRecommendMap()
                    DelayedTask(0) { _, _, _ ->
                        if (currentList.isNotEmpty()) {
                            // When the merge returns true, playback restarts at the first visible
                            // page and currentIndex follows it.
                            if (adapter?.mergeDbEntities(currentList, currentIndex) == true) {
                                val pos = layoutManager?.findFirstVisibleItemPosition() ?: -1
                                if (pos > -1) {
                                    currentIndex = pos
                                    adapter?.autoPlayAt(pos)
                                }
                            }
                        } else {
                            // An empty stored map stops the player, clears the feed and shows the
                            // empty state.
                            player?.stop()
                            adapter?.clearAll()
                            stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
                        }
                    }.runOnUiThread()
                }.runInBackground()
            } else {
                // Without a refresh, the existing player is prepared and resumed. The float window
                // payload is sent only when that window is disabled in AppConfig.
                player?.prepare()
                player?.play()
                if (AppConfig.getInstance().isFloatWindowDisabled()) {
                    adapter?.notifyItemChanged(currentIndex, "payload_hide_float_window")
                }
            }
        }
    }

    /**
     * It fetches the first episode's details, copies the favorite state, counts, update time and
     * progress into the entity, saves it and redraws the row. Errors are ignored because onResult
     * is empty.
     */
    private fun fetchVideoUpdateTime(entity: TheaterRecommendEntity, recommendAdapter: TheaterRecommendAdapter) {
        repository.fetchEpisode(context, entity.videoId, entity.firstEpisode?.currIndex,
            entity.source, null, true, object : VideoApi.EpisodeDetailCallback {
                override fun onResult(code: Int, message: String?) {}
                override fun onLoaded(detailEntity: EpisodeDetailEntity) {
                    detailEntity.video?.let {
                        entity.favoriteCount = it.favoriteCount
                        entity.favorite = it.favorite
                        entity.episodeCount = it.episodeCount
                        entity.updateTime = it.updateTime
                    }
                    entity.lastPlayDuration = detailEntity.lastPlayDuration
                    entity.firstEpisode?.let {
                        it.currIndex2 = detailEntity.currentIndex
                        it.currIndex = detailEntity.episodeIndex
                        it.episodesPath = detailEntity.episodePath
                    }
                    BookShelfManager.getInstance().updateRecommend(entity)
                    adapter?.updateEntity(entity)
                    // The response may arrive after the user has scrolled, so playback restarts
                    // only if this video is still current and the player isn't playing.
                    if (adapter?.getEntityAt(currentIndex)?.videoId == detailEntity.video?.videoId) {
                        if (!recommendAdapter.mExoPlayer.isPlaying) {
                            recommendAdapter.autoPlayAt(currentIndex)
                        }
                    }
                }
            })
    }

    /**
     * Picks the next-episode tip or the next-video tip by the same rules as the end of playback.
     * The tip shows only on a bound RecommendViewHolder.
     */
    private fun showPlayNextTip() {
        val currentAdapter = adapter ?: return
        val entity = currentAdapter.getEntityAt(currentIndex) ?: return
        val tip = when {
            entity.nextPlayEpisodeIdx > 0 && (entity.firstEpisode == null || entity.finalEpisodeIdx != entity.firstEpisode?.currIndex) ->
                getString(R.string.recommend_theater_play_next_tip)
            currentIndex + 1 < (adapter?.itemCount ?: 0) ->
                getString(R.string.recommend_theater_play_next_video_tip)
            else -> null
        }
        // A null tip means the last item has no next episode, so nothing is shown.
        if (!tip.isNullOrBlank()) {
            val holder = recyclerView?.findViewHolderForAdapterPosition(currentIndex)
            if (holder is TheaterRecommendAdapter.RecommendViewHolder) {
                holder.toggleLoading(true, tip)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player and removes the listener added in onCreate.
        player?.release()
        GlobalEventBus.unsubscribeGlobal(eventListener)
    }

    // ---------- Event reporting ----------

    private fun reportPlayStop() {
        AppLogger.logDebug("log_play_3", "eventStopPlay----currentPosition--->${player?.currentPosition}")
        // With position 0 or no player, it returns before sending anything and leaves the timing
        // fields as they are.
        if ((player?.currentPosition ?: 0L) <= 0L) return
        // Playback counts as finished when the position has reached the duration.
        val isEnded = (player?.currentPosition ?: 0L) >= (player?.duration ?: 0L)
        // Adds the open stretch only while still playing, which the comparison with pauseTime
        // detects.
        if (playStartTime > pauseTime) {
            playTotalTime += System.currentTimeMillis() - playStartTime
        }

        adapter?.getEntityAt(currentIndex)?.let { entity ->
            repository.reportVideoStop(entity.videoId, entity.firstEpisode?.currIndex ?: 0,
                sessionStartTime, player?.currentPosition ?: 0L, playTotalTime.toInt(),
                isEnded, entity.source, null, null)
            // The saved position lets the item resume where it stopped; a finished item resets it
            // to 0.
            entity.lastPlayDuration = if (!isEnded && player != null) {
                player?.currentPosition?.toInt() ?: 0
            } else 0
            BookShelfManager.getInstance().updateRecommend(entity)
        }
        // Resetting the fields lets the next switch to playing report a fresh start.
        playStartTime = 0
        playTotalTime = 0
    }

    /**
     * Builds the JSON event, adding sourceId only when requestId is not null. A JSONException is
     * caught, so the event is still sent with the fields put so far.
     */
    fun reportPlayStart(videoId: Int, episodesIdx: Int, startDuration: Int,
                        loadDuration: Int, source: String, requestId: Int?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("videoId", videoId)
            jsonObject.put("episodesIdx", episodesIdx)
            jsonObject.put("startDuration", startDuration)
            jsonObject.put("loadDuration", loadDuration)
            jsonObject.put("isLocalLoad", -1)
            jsonObject.put("source", source)
            if (requestId != null) jsonObject.put("sourceId", requestId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent2("videoPlay", jsonObject)
    }
}
