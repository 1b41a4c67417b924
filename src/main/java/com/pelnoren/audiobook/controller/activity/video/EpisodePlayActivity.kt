/*
 * Plays a short drama as vertically paged episodes: each page of the RecyclerView is an
 * EpisodeAdapter row, all rows share one ExoPlayer, and a swipe changes the current episode.
 * openIntent reads the starting state from the intent. initEvent then either asks the presenter
 * for episode data or fills the adapter from a detail that was passed in. The presenter answers
 * through showEpisodeDetail and showEpisodeInfo. Player listener events mark the current row as
 * buffering or playing, add up watched time, and report start and stop statistics. episodeId
 * anchors everything: syncCurrentIndex derives pagerIndex from it, and neighbouring episodes are
 * inserted around it. After the last episode a recommended video can be appended, and swiping onto
 * it switches the screen to that video.
 */
package com.pelnoren.audiobook.controller.activity.video

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.app.mvp.BaseMVPFrameActivity
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeListEntity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.pelnoren.audiobook.model.PayInfo
import com.pelnoren.audiobook.model.TheaterRecommendEntity
import com.pelnoren.audiobook.widget.InterceptRecycleView
import com.mayday.readit.R
import app.config.AppConfig
import dialog.CoinTipDialog
import dialog.EpisodeListDialog
import app.dialog.EpisodeSelector
import app.event2.GlobalEventBus
import app.meldelor.ConfigManager
import party.analytics.android.sdk.annotation.TrackTitle
import app.meldelor.CallbackHost
import app.meldelor.DialogType
import app.presenter.ContentPresenter
import app.presenter.ContentPresenterBase
import app.presenter.EpisodeView
import app.presenter.PlayDataModel
import app.presenter.PlayPresenter
import resource.ResourceUtils
import app.db.BookShelfManager
import task.DelayedTask
import statusbar.StatusBarUtils
import app.user.ContentInfo
import app.user.PageType
import app.user.PaySource
import app.util.ApiErrorHandler
import app.util.ParcelableCompat
import util.ScreenHelper
import app.util.TimeUtils
import app.util.ToastUtils
import util.Logger.logDebug

@TrackTitle(title = "短剧播放页面")
class EpisodePlayActivity : BaseMVPFrameActivity<ContentPresenterBase, ContentPresenter>(), EpisodeView, EpisodeSelector.Callback {
    /**
     * Full episode list from the presenter. It stays null until showEpisodeInfo runs and is reset
     * to null when switching episodes or videos, which makes the episode-list button reload it.
     */
    private var episodeListEntity: EpisodeListEntity? = null
    /**
     * Cached result of the shelf recommendation query; loadRecommendList reads the shelf again
     * only while this is null or empty.
     */
    private var recommendList: List<TheaterRecommendEntity>? = null
    /**
     * Bookshelf record for the current video, read off the main thread. Resume position, favorite
     * state and next episode are written back to BookShelfManager through it, and every such write
     * is skipped while it is null.
     */
    private var recommendEntity: TheaterRecommendEntity? = null
    /**
     * Its intercept flag is set during an automatic advance and cleared by the scroll listener
     * once scrolling is idle.
     */
    private var recyclerView: InterceptRecycleView? = null
    private var rootLayout: FrameLayout? = null
    /**
     * -1 means no video is known yet; initEvent only requests data when this is above 0.
     */
    private var videoId = -1
    /**
     * Adapter position of the visible page. syncCurrentIndex overwrites it from episodeId, so
     * episodeId is the value to trust.
     */
    private var pagerIndex = 0
    /**
     * Copy of the episodes in the last loaded list. It is used to find neighbours, the last
     * episode and locked episodes, and it is empty until showEpisodeInfo runs.
     */
    private var episodeDetails: MutableList<EpisodeDetailEntity> = mutableListOf()
    /**
     * Video info from the latest detail; onExitClicked uses its favorite flag to decide whether to
     * ask about collecting.
     */
    private var episodeVideo: EpisodeVideoEntity? = null
    /**
     * Mirrors unlockSort == 1. While true, the next episode is added as a page only once the
     * current one is unlocked, and the episode sheet refuses to jump past a locked episode.
     */
    private var autoPlay = true
    /**
     * episodeIndex of the episode being shown; it is also the mediaId the player reports for it.
     */
    private var episodeId = -1
    /**
     * Entry source from the intent, passed unchanged to collectVideo.
     */
    private var source: String = ""
    private var sourceId: Int? = null
    /**
     * sourceTag and pendingSourceId record why the next episode plays and which episode it came
     * from. Both are sent with loadBookData and reportListen, and are set to values such as
     * "autoNext", "manualPlay", "reload", "afterBuy" or the end-recommendation source.
     */
    private var sourceTag: String = ""
    private var pendingSourceId: Int? = null
    /**
     * From the intent; when true, the first episode-list load also opens the sheet.
     */
    private var showEpisodeDialog: Boolean = false
    /**
     * It also marks the first load: showEpisodeDetail seeds the adapter only while this is null.
     */
    private var initialDetail: EpisodeDetailEntity? = null//从详情页传入或第一次加载回来的剧集

    /**
     * Server time when the first playing segment of the current episode began; it is sent with the
     * stop statistics.
     */
    private var startTime: Long = 0

    // 总播放时间(毫秒)
    private var totalPlayMillis = 0L

    // 当前播放开始时间（毫秒）
    private var playStartedAt = 0L

    // 上一次暂停时间（毫秒）
    private var pausedAt = 0L

    // 播放进度时间戳 → 倍数
    private val progressMarks: MutableMap<Long, Float> = hashMapOf()
    /**
     * Maps a mediaId, parsed to Int, to the wall-clock time its load started at position 0.
     * Example: a load starting at 1000 ms and playback at 1800 ms gives a loadDuration of 800.
     */
    private val loadStartTimes: MutableMap<Int?, Long> = hashMapOf()
    /**
     * updateTime of the video in the previous detail. If a later detail carries a different value,
     * showEpisodeDetail rebuilds the pages. 0 means nothing has been recorded yet.
     */
    private var lastVideoKey = 0L
    /**
     * A single ContentInfo that is refilled and handed to AppConfig by every updateRecommendState
     * call.
     */
    private val videoStatistics = ContentInfo()

    /**
     * Chosen in loadRecommendList. When the appended page is selected and its videoId matches, it
     * becomes recommendEntity without a shelf lookup.
     */
    private var endRecommend: TheaterRecommendEntity? = null//播放结束后的推荐剧集

    /**
     * sourceTag to use once the recommended page is reached. It stays unchanged when the
     * recommendation's source matches neither known value.
     */
    private var endRecommendSource = ""

    /**
     * Last coin dialog host; showBalanceDialog returns early while its canShow() is true, so a
     * second dialog is not built.
     */
    private var balanceDialog: CallbackHost? = null

    /**
     * Created on first use. The media source factory from VideoActivityInit is applied only when
     * it is non-null. Decoder fallback lets ExoPlayer try another decoder when the preferred one
     * fails to initialise.
     */
    private val player: ExoPlayer by lazy {
        val builder = ExoPlayer.Builder(this).apply {
            VideoActivityInit.createDataSourceFactory()?.let {
                setMediaSourceFactory(it)
            }
        }
        builder.setRenderersFactory(DefaultRenderersFactory(this@EpisodePlayActivity).setEnableDecoderFallback(true))
        val exo = builder.build()
        // Every handler below acts on the adapter row found by syncCurrentIndex, that is, the row
        // of episodeId.
        val listener = object : Player.Listener {
            override fun onIsLoadingChanged(isLoading: Boolean) {
                super.onIsLoadingChanged(isLoading)
                logDebug("log_play_event", "onIsLoadingChanged--->$isLoading-------->${exo.currentMediaItem?.mediaId}----->${exo.currentPosition}")
                // Only loads that start at position 0 are timed, so rebuffering mid-episode keeps
                // the first timestamp. A mediaId that is not numeric throws during parsing; the
                // exception is caught and no entry is stored.
                if (isLoading && exo.currentPosition == 0L) {
                    if (!exo.currentMediaItem?.mediaId.isNullOrBlank()) {
                        try {
                            loadStartTimes[exo.currentMediaItem?.mediaId?.toInt()] = System.currentTimeMillis()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                logDebug("log_play_event", "---onPlaybackStateChanged--->$playbackState")
                // Buffering and ready states toggle the row's loading indicator. The try block
                // means an exception from the adapter update is only printed.
                try {
                    if (playbackState == Player.STATE_BUFFERING) {
                        adapter.notifyItemChanged(syncCurrentIndex(), "payload_start_buffer_loading")
                    }
                    if (playbackState == Player.STATE_READY) {//准备好
                        adapter.notifyItemChanged(syncCurrentIndex(), "payload_stop_buffer_loading")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //播放结束后跳到下一集
                if (playbackState == Player.STATE_ENDED && syncCurrentIndex() < adapter.itemCount - 1) {
                    // Blocks touch input on the list while the programmatic scroll runs.
                    recyclerView?.intercept = true
                    logDebug("log_play_2", "onPlaybackStateChanged-------->")
                    sourceTag = "autoNext"
                    // Records the finished episode before episodeId changes. onPageSelected then
                    // sees "autoNext" with a matching id and does not report the stop a second
                    // time.
                    pendingSourceId = episodeId
                    adapter.notifyItemChanged(
                        syncCurrentIndex(),
                        "payload_pause_video"
                    )
                    player.stop()
                    // Passing true marks the episode as finished, which also stores a resume
                    // position of 0 on the shelf.
                    reportPlayStop(true)
                    val nextPosition = syncCurrentIndex() + 1
                    // Episode id of the next page, used to move the open sheet's highlight.
                    nextIndex = adapter.getEpisodeIdAt(nextPosition)
                    val sheet = getEpisodeSheetFragment()
                    if (sheet != null && sheet.isAdded) {
                        getEpisodeSheetFragment()?.scrollToEpisode(nextIndex)
                    }
                    // The smooth scroll makes ViewPagerLayoutManager call onPageSelected, which
                    // switches episodeId and loads the next episode.
                    recyclerView?.smoothScrollToPosition(nextPosition)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                logDebug("log_play_event", "onPlayerError--->$error")
                val mediaItem = player.currentMediaItem
                // The error view appears only for the current episode when it is unlocked and has
                // not started; an error later in playback leaves the UI alone.
                if (mediaItem != null && mediaItem.mediaId == episodeId.toString()) {
                    adapter.findById(episodeId)?.let {
                        if (it.unlockStatus == 1 && player.currentPosition == 0L) {
                            adapter.notifyItemChanged(syncCurrentIndex(), "payload_show_error_view_only")
                        }
                    }
                }
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                @Player.DiscontinuityReason reason: Int
            ) {
                super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                logDebug("log_play_event", "--onPositionDiscontinuity---->$reason----->${player.currentPosition}")
                // A seek made while paused re-prepares and resumes, so seeking also restarts
                // playback.
                if (reason == Player.DISCONTINUITY_REASON_SEEK && !player.isPlaying) {
                    player.prepare()
                    player.play()
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                logDebug("log_play_event", "onIsPlayingChanged--->$isPlaying-------->${exo.currentMediaItem?.mediaId}")
                // A stop with the position at or past the buffered position counts as a stall.
                // Example: position 12000 with 12000 buffered shows loading; position 12000 with
                // 30000 buffered is a plain pause.
                if (isPlaying.not()
                    && player.currentPosition > 0
                    && player.currentPosition >= player.bufferedPosition
                ) {
                    adapter.notifyItemChanged(syncCurrentIndex(), "payload_start_buffer_loading")
                    logDebug("log_play_event", "pause---buffered-->${player.bufferedPosition}----current---->${player.currentPosition}")
                }
                if (isPlaying) {
                    val itemCount = adapter.itemCount
                    val currentIndex = syncCurrentIndex()
                    if (currentIndex >= 0 && currentIndex < itemCount) {
                        adapter.notifyItemChanged(syncCurrentIndex(), "payload_start_playing")
                    }
                }
                if (isPlaying) {
                    updateRefreshState()
                    // Opens a watch segment; the pause branch below adds its length to
                    // totalPlayMillis.
                    playStartedAt = System.currentTimeMillis()
                    // progressMarks maps playback position to speed. The first entry, at position
                    // 0, holds the starting speed, and onSpeedChanged adds later entries.
                    if (progressMarks.isEmpty()) {
                        progressMarks[0L] = player.playbackParameters.speed
                    }
                    logDebug("log_play_3", "--playing---mCurrentPlayTotalTimes--->$totalPlayMillis")
                    // totalPlayMillis is 0 only before the first segment of this episode since
                    // reportPlayStop last reset it, so the start is reported once per episode.
                    if (totalPlayMillis == 0L) {
                        startTime = TimeUtils.getServerTimeMillis()
                        // 上报开始播放及加载耗时
                        val loadDuration = loadStartTimes[episodeId]?.let { (System.currentTimeMillis() - it).toInt() } ?: 0
                        logDebug("log_play", "--loadDuration--->$loadDuration")
                        presenter.reportListen(videoId, episodeId, 0, loadDuration, false, sourceTag, pendingSourceId)
                    }
                } else {
                    // reportPlayStop compares this with playStartedAt to tell whether a segment is
                    // still open.
                    pausedAt = System.currentTimeMillis()
                    //（开始-暂停）段
                    if (playStartedAt > 0) {
                        totalPlayMillis += System.currentTimeMillis() - playStartedAt
                    }
                    logDebug("log_play_3", "---onPause----mCurrentPlayTotalTimes--->$totalPlayMillis")

                    // Saves the resume position to the shelf; a position that is not below the
                    // duration stores 0, so a finished episode restarts from the beginning.
                    val pos = player.currentPosition
                    if (pos > 0) {
                        recommendEntity?.apply {
                            var duration = 0L
                            if (player.currentPosition < player.duration) {
                                duration = pos
                            }
                            lastPlayDuration = duration.toInt()
                            BookShelfManager.getInstance().updateRecommend(this)
                        }
                    }
                }
            }
        }

        exo.addListener(listener)
        // With playWhenReady set, prepared items start without an explicit play call. Repeat is
        // off by default, and updateRefreshState switches repeat-one on at the end of the series.
        exo.playWhenReady = true
        exo.repeatMode = Player.REPEAT_MODE_OFF

        return@lazy exo
    }
    /**
     * onPageSelected is where a swipe, including an automatic advance, changes the current
     * episode.
     */
    private val pagerLayout: ViewPagerLayoutManager by lazy {
        ViewPagerLayoutManager(this, RecyclerView.VERTICAL).apply {
            setOnPageSelectedListener(object : ViewPagerLayoutManager.OnPageSelectedListener {

                override fun onPageSelected(position: Int, isBottom: Boolean) {
                    logDebug("log_video", "onPageSelected-->$position --->$isBottom---current-->$pagerIndex")
                    logDebug("log_play_2", "setOnViewPagerListener-------->")
                    // Nothing happens when the selected position already belongs to episodeId.
                    if (syncCurrentIndex() != position) {
                        player.stop()
                        // The stop is not reported again if the automatic advance already reported
                        // it for this same episode.
                        if (sourceTag != "autoNext" || pendingSourceId != episodeId) {
                            sourceTag = "manualPlay"
                            pendingSourceId = episodeId
                            reportPlayStop(false)
                        }
                        // Pauses the old row using pagerIndex before it is reassigned.
                        adapter.notifyItemChanged(pagerIndex, "payload_pause_video")
                        pagerIndex = position
                        // After a recommendation has been appended, the last page is that
                        // recommendation. Selecting it switches the screen to that video: episode
                        // data is cleared, only that page is kept, and videoId and episodeId are
                        // taken from it before the list and the detail are reloaded.
                        if (adapter.hasEpisodeChanged() && pagerIndex == adapter.itemCount - 1) {
                            sourceTag = endRecommendSource
                            pendingSourceId = null
                            ToastUtils.showToastWithDuration(R.string.play_recommend_video_tip, 2)
                            episodeListEntity = null
                            recommendEntity = null
                            episodeDetails.clear()
                            adapter.keepOnlyLastEpisode()
                            val lastEntity = adapter.lastEpisode
                            videoId = lastEntity.video?.videoId ?: -1
                            // Reuses endRecommend when it is the same video; otherwise the shelf
                            // record is read off the main thread.
                            if (endRecommend != null && videoId == endRecommend!!.videoId) {
                                recommendEntity = endRecommend
                            } else {
                                DelayedTask(0) { _, _, _ ->
                                    recommendEntity = BookShelfManager.getInstance().getRecommend(videoId)
                                }.start()
                            }
                            episodeId = lastEntity.episodeIndex
                            presenter.loadEpisodeList(videoId, false)
                            // Only one page remains, so the index is 0.
                            pagerIndex = 0
                            presenter.loadBookData(videoId, episodeId, sourceTag, pendingSourceId, false)
                        } else {
                            // This local shadows the field and holds the id of the selected page;
                            // a value of -1 or lower means the page has no episode.
                            val episodeId = adapter.getEpisodeIdAt(pagerIndex)
                            if (episodeId > -1) {
                                this@EpisodePlayActivity.episodeId = episodeId
                                // Neighbours are inserted before playback is scheduled, so the
                                // user can keep swiping in either direction.
                                refreshNeighborItems()
                                adapter.schedulePlay(episodeId)
                                presenter.loadBookData(videoId, episodeId, sourceTag, pendingSourceId, false)
                                // Reaching the list's last episode prepares the recommendation
                                // page ahead of time.
                                if (episodeDetails.isNotEmpty()) {
                                    val last = episodeDetails.lastOrNull()
                                    if (last != null && episodeId == last.episodeIndex) {//到最后一集时加载下一部推荐剧
                                        loadRecommendList()
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }
    /**
     * Built with the shared player and the fragment manager; the callback routes the row's buttons
     * back to this activity.
     */
    private val adapter: EpisodeAdapter by lazy {
        EpisodeAdapter(this, player, supportFragmentManager).apply {
            val adapter = this
            callback = object : EpisodeAdapter.PlaybackCallback {
                override fun onSpeedChanged(speed: Float) {
                    // Records the speed change at the current position. Example: switching to 1.5
                    // at 40000 ms adds 40000 → 1.5, which is sent with the stop statistics.
                    progressMarks[adapter.mExoPlayer.currentPosition] = speed
                    adapter.notifySpeedChanged()
                }

                override fun onPlayClicked() {
                    // A retry from the row reloads the current episode tagged "reload" with no
                    // source id.
                    sourceTag = "reload"
                    pendingSourceId = null
                    presenter.loadBookData(videoId, episodeId, sourceTag, pendingSourceId, true)
                }

                override fun onFullscreenChanged(isFullscreen: Boolean) {
                    if (isFullscreen) {
                        addFullscreenFlag()
                    } else {
                        clearFullscreenFlag()
                    }
                }

                override fun onEpisodeListClicked() {
                    // If the list is not loaded yet, it is requested with the flag set to true, so
                    // showEpisodeInfo opens the sheet once the list arrives.
                    if (episodeDetails.isEmpty() || episodeListEntity == null) {
                        presenter.loadEpisodeList(videoId, true)
                    } else {
                        showEpisodeSheet()
                    }
                }

                override fun onVisibilityChanged(visible: Boolean) {
                    // Visible row controls drop the fullscreen flag; hidden controls restore it.
                    if (visible) clearFullscreenFlag() else addFullscreenFlag()
                }

                override fun onCollectClicked(isCollected: Boolean) {
                    // Passes the opposite of the current collected state.
                    presenter.collectVideo(videoId, source, sourceId, !isCollected)
                }

                override fun onExitClicked() {
                    // Exit finishes at once when the video is already a favorite. Otherwise it
                    // asks first: confirming calls collectVideo and then finishes, and cancelling
                    // just finishes.
                    val favorite = episodeVideo?.favorite ?: 0
                    if (favorite == 1) {
                        finish()
                        return
                    }
                    CallbackHost.createWithTexts(DialogType.Cancelable, this@EpisodePlayActivity, getString(R.string.player_finish_collect_tip), getString(R.string.confirm_ok), {
                        presenter.collectVideo(videoId, source, sourceId, false)
                        finish()
                    }, R.string.cancel, {
                        finish()
                    }).show()
                }

                override fun onEpisodeClicked(entity: EpisodeDetailEntity) {
                    showBuyEpisodeDialog(entity)
                }
            }
        }
    }

    override fun createModel() = PlayDataModel()

    override fun createPresenter() = PlayPresenter()
    /**
     * FLAG_SECURE stops the window from appearing in screenshots and screen recordings. AppConfig
     * records that playback is active and that the screen should stay on.
     */
    override fun initData() {
        ScreenHelper.setEdgeToEdge(true)
        setContentView(R.layout.activity_episode_play)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        AppConfig.get().playState = PageType.PLAYING
        AppConfig.get().isKeepScreenOn = true
        recyclerView = findViewById(R.id.rv_content)
        rootLayout = findViewById(R.id.fl_root)
        recyclerView?.apply {
            layoutManager = pagerLayout
            adapter = this@EpisodePlayActivity.adapter
        }
        // Gesture state captured by the touch listener: the first MOVE records the starting y and
        // whether a toast is allowed.
        var actionDownPosY = 0f
        var isCanShowToast = false
        recyclerView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // An actionDownPosY of 0 means no gesture is in progress; ACTION_UP resets
                        // it.
                        if (actionDownPosY == 0f) {
                            val isLastEpisode = syncCurrentIndex() == adapter.itemCount - 1
                            val currentIndex = episodeDetails.indexOfFirst { it.episodeIndex == episodeId }
                            // A toast is allowed only on the last page when the current episode is
                            // in the list, is not its last entry, and its unlockStatus is not 1.
                            // An upward swipe of more than 300 px then shows the unlock-order tip,
                            // for example from y 900 to y 500, which gives -400.
                            val nextLocked =
                                currentIndex < 0 || currentIndex >= episodeDetails.size - 1 || episodeDetails[currentIndex].unlockStatus == 1
                            isCanShowToast = isLastEpisode && !nextLocked
                            actionDownPosY = event.y
                            logDebug("log_player_touch", "actionDownPosY--->$actionDownPosY")
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        logDebug("log_player_touch", "ACTION_UP--->${event.y}")
                        if (isCanShowToast && (event.y - actionDownPosY) < -300) {
                            ToastUtils.showToast(R.string.player_unlock_sort_tip)
                        }
                        actionDownPosY = 0f
                    }
                }
                // Returning false lets the RecyclerView still handle the gesture and scroll.
                return false
            }
        })
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Releases the intercept set during an automatic advance once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    logDebug("log_play_2", "onScrollStateChanged-------->")
                    this@EpisodePlayActivity.recyclerView?.intercept = false
                }
            }
        })
    }

    override fun initEvent() {
        // A missing or non-positive episodeId becomes null, so the presenter picks the episode.
        val realEpisodeId = if (episodeId > 0) episodeId else null
        if (initialDetail == null && videoId > 0) {
            presenter.loadBookData(videoId, realEpisodeId, source, sourceId, true)
        } else {
            // With a detail passed in, it seeds the adapter as the only page, and the full list is
            // loaded in the background.
            initialDetail?.let {
                it.firstEnterPlay = 1
                adapter.setCurrentEpisode(it.video, true)
                adapter.setEpisodes(listOf(it))
                presenter.loadEpisodeList(videoId, showEpisodeDialog)
                updateRecommendState(it)
                adapter.floatWindowInfo = it.floatWindow
                // 显示购买弹窗
                if (it.unlockStatus == 0) {
                    showBuyEpisodeDialog(it)
                }
            }
        }

        // Reads the shelf record off the main thread.
        if (videoId > 0) {
            DelayedTask(0) { _, _, _ ->
                recommendEntity = BookShelfManager.getInstance().getRecommend(videoId)
            }.start()
        }
        // The "adjustRecommend" entry source triggers a collectVideo call at start.
        if (source == "adjustRecommend") {
            presenter.collectVideo(videoId, source, sourceId, false)
        }
    }

    /**
     * Values from the detail come first, and explicit videoId and episodeId extras then override
     * them. When restart is true, initEvent runs again for the new intent.
     */
    override fun openIntent(intent: Intent?, restart: Boolean) {
        intent?.apply {
            val detailEntity = ParcelableCompat.getParcelableExtra(intent, "detail", EpisodeDetailEntity::class.java as Class<EpisodeDetailEntity?>)
            this@EpisodePlayActivity.initialDetail = detailEntity
            detailEntity?.let {
                this@EpisodePlayActivity.episodeVideo = it.video
                this@EpisodePlayActivity.videoId = detailEntity.video?.videoId ?: -1
                this@EpisodePlayActivity.episodeId = detailEntity.episodeIndex
                // An unlockSort of -1 leaves autoPlay unchanged.
                if (detailEntity.unlockSort != -1) {
                    this@EpisodePlayActivity.autoPlay = detailEntity.unlockSort == 1
                }
                // isEject passes the coin balance to the presenter and shows the balance dialog
                // after a 200 ms delay.
                if (detailEntity.isEject) {
                    presenter.selectSpeed(detailEntity.coinBalance.toInt())
                    DelayedTask(0) { _, _, _ ->
                        showBalanceDialog(detailEntity.coinBalance.toInt())
                    }.postDelayed(200)
                }
                showGiftPopup(detailEntity.meldeLor)
            }
            val source = getStringExtra("source")
            this@EpisodePlayActivity.source = source ?: ""
            this@EpisodePlayActivity.sourceId = getIntExtra("sourceId", -1)
            this@EpisodePlayActivity.showEpisodeDialog = getBooleanExtra("showEpisodeDialog", false)
            // getIntExtra's default of -1 means the extra was absent, so it becomes null.
            if(sourceId==-1){
                sourceId= null
            }
            if(intent.hasExtra("videoId")) {
                videoId = getIntExtra("videoId", -1)
            }
            if (intent.hasExtra("episodeId")) {
                this@EpisodePlayActivity.episodeId = getIntExtra("episodeId", -1)
            }
            // The first report therefore carries the entry source and its id.
            sourceTag = this@EpisodePlayActivity.source
            pendingSourceId = this@EpisodePlayActivity.sourceId
            if (restart) {
                initEvent()
            }
        }
    }

    private fun clearFullscreenFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    override fun applySystemBarStyle() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StatusBarUtils.setLightMode(window, false)
        val navigationBarColor = ResourceUtils.getColor(this, R.color.yc_black)
        window.navigationBarColor = navigationBarColor
    }

    override fun pausePlayer() {
        player.pause()
    }

    override fun getEpisodeTitle(): String? {
        // Returns "videoId,episodeId", for example "12,3", the same form passed to the recharge
        // screen.
        return "$videoId,$episodeId"
    }

    override fun onPlayStop() {
        // Reports the stop as not finished.
        reportPlayStop(false)
    }

    override fun onRequestError(code: Int, message: String?) {
        // 404012：视频已下架
        if (code == 404012) {
            player.release()
            showRemovedDialog()
            BookShelfManager.getInstance().removeVideo(videoId)
        } else {
            ApiErrorHandler.showErrorToast(code, message)
        }
    }

    /**
     * Saves the resume position and favorite state to the shelf before releasing the player and
     * VideoActivityInit, so both must not be used afterwards.
     */
    override fun onRelease() {
        recommendEntity?.let {
            it.lastPlayDuration = player.currentPosition.toInt()
            episodeVideo?.let { video ->
                it.favorite = video.favorite
                it.favoriteCount = video.favoriteCount
            }
            BookShelfManager.getInstance().updateRecommend(it)
        }
        player.release()
        VideoActivityInit.release()
    }

    override fun onUnlockStateChanged() {
        // Makes the current row re-check its unlock state, then refreshes the unlock dialog if it
        // is showing.
        adapter.notifyItemChanged(syncCurrentIndex(), "payload_judge_unlock_state")
        val dialog = getEpisodeDialogFragment()
        dialog?.refresh()
    }

    override fun refreshEpisodeDialog() {
        val dialog = getEpisodeDialogFragment()
        dialog?.refresh()
    }

    override fun reloadEpisode(episodeDetailEntity: EpisodeDetailEntity, restart: Boolean) {
        presenter.loadChapter(videoId, episodeDetailEntity.episodeIndex, restart)
    }

    /**
     * Handles the result of loadBookData. It updates the float window, favorite state, autoPlay
     * and shelf data, and opens the unlock dialog for a locked current episode. It then either
     * seeds the first page or updates the existing one, and records the video's updateTime.
     */
    override fun showEpisodeDetail(detailEntity: EpisodeDetailEntity, pager: Boolean) {
        adapter.floatWindowInfo = detailEntity.floatWindow
        meldeLor = detailEntity.meldeLor
        var autoCollect = false
        // autoCollect detects a change from not favorite (or unknown) to favorite between the old
        // video and the new one.
        if (episodeVideo == null || (episodeVideo != null && episodeVideo!!.favorite != 1)) {
            if (detailEntity.video != null && detailEntity.video!!.favorite == 1) {
                autoCollect = true
            }
        }
        episodeVideo = detailEntity.video
        autoPlay = detailEntity.unlockSort == 1
        updateRecommendState(detailEntity)
        // Only the current episode opens the dialog; details loaded for other pages do not.
        if (episodeId == detailEntity.episodeIndex && detailEntity.unlockStatus != 1) {
            showBuyEpisodeDialog(detailEntity)
        }
        DelayedTask(0) { _, _, _ ->
            showGiftPopup(detailEntity.meldeLor)
        }.postDelayed(600)

        // On the first detail it becomes the seed: one page plus a list load. The early return
        // also skips the updateTime record, so the next detail cannot trigger a rebuild.
        if (initialDetail == null) {
            this.initialDetail = detailEntity
            episodeId = detailEntity.episodeIndex
            detailEntity.firstEnterPlay = 1
            adapter.setCurrentEpisode(detailEntity.video, true)
            adapter.setEpisodes(listOf(detailEntity))
            presenter.loadEpisodeList(videoId, false)
            return
        }
        var reset = false
        // A missing video, or an updateTime that differs from the previous detail, rebuilds the
        // pages around this episode.
        if (lastVideoKey > 0 && (detailEntity.video == null || lastVideoKey != detailEntity.video?.updateTime)) {
            switchToEpisode(detailEntity)
            reset = true
        }
        if (reset.not()) {
            if (detailEntity.removeStatus != 1) {
                // The second argument tells the adapter whether this detail is for the current
                // episode.
                adapter.updateEpisode(detailEntity, episodeId == detailEntity.episodeIndex, pager)
                val first = episodeDetails.firstOrNull { it.episodeIndex == detailEntity.episodeIndex }
                // Keeps the list copy in step with the new detail.
                first?.copyFrom(detailEntity)
                val dialog = getEpisodeSheetFragment()
                if (dialog != null && dialog.isAdded) {
                    getEpisodeSheetFragment()?.updateEpisode(detailEntity)
                }
                refreshNeighborItems()
            } else {
                // A removed episode shows a toast and the pages are rebuilt around it.
                ToastUtils.showToast(R.string.player_episode_removed)
                switchToEpisode(detailEntity)
            }
        }

        if (detailEntity.autoFavorite == 1 || autoCollect) {
            markCollected()
            // When the activity is already finishing, a global event with the videoId is posted as
            // well.
            if (isFinishing && videoId > 0) {
                GlobalEventBus.postGlobal(9, videoId)
            }
        }
        // Stored for the next comparison; 0 when the detail has no video.
        lastVideoKey = detailEntity.video?.updateTime ?: 0L
    }

    /**
     * Dismisses the unlock dialog. If the current episode is among those unlocked, it is reloaded
     * with the tag "afterBuy" and no source id.
     */
    override fun onEpisodesUnlocked(episodeIds: MutableList<Int>) {
        val dialog = episodeDialog
        if (dialog != null && dialog.isAdded) {
            episodeDialog?.dismiss()
        }
        if (episodeIds.contains(episodeId)) {// 当前集已解锁
            sourceTag = "afterBuy"
            pendingSourceId = null
            presenter.loadBookData(videoId, episodeId, sourceTag, pendingSourceId, true)
        }
    }

    /**
     * Handles the result of loadEpisodeList. The sheet opens first when requested. The list copy
     * is then replaced, shelf progress and repeat mode are updated, and neighbours are added only
     * when the adapter holds a single freshly seeded page.
     */
    override fun showEpisodeInfo(entity: EpisodeListEntity, addDetails: Boolean) {
        this.episodeListEntity = entity
        entity.video?.let {
            this.autoPlay = it.unlockSort == 1
        }
        if (addDetails) {
            showEpisodeSheet()
        }
        this.episodeDetails.clear()
        this.episodeDetails.addAll(entity.episodes)
        updateRecommendProgress()
        val found = ArrayList<String>()
        for (detail in this.episodeDetails) {
            if (detail.unlockStatus == 1 && detail.episodePath.isNotBlank()) {
                found.add(detail.episodePath);
            }
        }
        updateRefreshState()
        if (adapter.itemCount == 1) {
            refreshNeighborItems()
        }
        if (episodeDetails.isNotEmpty()) {
            val last = episodeDetails.lastOrNull()
            if (last != null && episodeId == last.episodeIndex) {
                loadRecommendList()
            }
        }
    }

    /**
     * Read-and-clear: returns true once after onRecharge sets the flag, then false until it is set
     * again.
     */
    override fun consumeRechargeFlag(): Boolean {
        return if (pendingRecharge) {
            pendingRecharge = false
            true
        } else {
            false
        }
    }

    /**
     * Marks the video collected in the list entity, the rows and, if it is showing, the sheet.
     */
    fun markCollected() {
        episodeListEntity?.video?.favorite = 1
        adapter.updateCollectState(true)
        val dialog = getEpisodeSheetFragment()
        if (dialog != null && dialog.isAdded) {
            getEpisodeSheetFragment()?.setCollected(true)
        }
    }

    /**
     * Runs only while no recommendation page has been added and nothing is cached. It prefers the
     * first video that is neither the current one nor a favorite, and otherwise takes the first
     * other video. Example: with entries 5 (current), 7 (favorite) and 9, it picks 9. The shelf
     * read runs off the main thread; the page is added on the main thread.
     */
    fun loadRecommendList() {
        if (adapter.hasEpisodeChanged().not() && (recommendList == null || recommendList!!.isEmpty())) {
            DelayedTask(0) { _, _, _ ->
                val list = BookShelfManager.getInstance().getRecommendList()
                recommendList = list
                if (list != null && list.isNotEmpty()) {
                    list.shuffled()
                    var recommend = list.firstOrNull { it.videoId != videoId && it.favorite != 1 }
                    if (recommend == null) {
                        recommend = list.firstOrNull { it.videoId != videoId }
                    }
                    endRecommend = recommend
                    if (recommend != null) {
                        when (recommend.source) {
                            "logicRecommendation" -> {
                                endRecommendSource = "logicEpisodeEndRecommendation"
                            }

                            "backendRecommendation" -> {
                                endRecommendSource = "backendEpisodeEndRecommendation"
                            }
                        }
                        DelayedTask(0) { _, _, _ ->
                            adapter.addRecommend(recommend)
                            // Repeat is turned off so the last episode ends and auto-advances onto
                            // the new page.
                            player.repeatMode = Player.REPEAT_MODE_OFF
                        }.post()
                    }
                }
            }.start()
        }
    }

    /**
     * Rebuilds around one episode: closes the sheet, keeps that episode as the only page, clears
     * the list and reloads it; showEpisodeInfo then adds neighbours because only one page remains.
     */
    fun switchToEpisode(entity: EpisodeDetailEntity) {
        getEpisodeSheetFragment()?.apply {
            if (this.isAdded) dismiss()
        }
        adapter.setCurrentEpisode(episodeVideo, true)
        entity.firstEnterPlay = 1
        adapter.setEpisodes(listOf(entity))
        episodeId = entity.episodeIndex
        episodeDetails.clear()
        this@EpisodePlayActivity.episodeListEntity = null
        presenter.loadEpisodeList(videoId, false)
    }

    /**
     * Stores the info. When isShow is set, it tags the info as an automatic popup and shows it
     * through ConfigManager, with this activity as host and callback.
     */
    fun showGiftPopup(meldeLorInfo: MeldeLorInfo?) {
        this.meldeLor = meldeLorInfo
        meldeLorInfo?.let {
            if (it.isShow) {
                it.extraTextOne = PaySource.AUTO_POPUP.value
                ConfigManager.get().show(this, this, it)
            }
        }
    }

    override fun onMeldeLorClicked(meldeLorInfo: MeldeLorInfo) {
        presenter.showMeldeLor(meldeLorInfo)
    }

    override fun onPayItemClicked(payInfo: PayInfo) {
        presenter.showPayResult(payInfo)
    }

    /**
     * Sets the favorite flag to 0 in the list entity, rows, sheet and shelf record, and lowers the
     * shelf's favoriteCount by one.
     */
    override fun onCollectCancelled() {
        episodeListEntity?.video?.favorite = 0
        ToastUtils.showToast(R.string.player_del_collect_tip)
        adapter.updateCollectState(false)
        val sheet = getEpisodeSheetFragment()
        if (sheet != null && sheet.isAdded) {
            getEpisodeSheetFragment()?.setCollected(false)
        }
        recommendEntity?.let {
            it.favorite = 0
            it.favoriteCount = it.favoriteCount - 1
            BookShelfManager.getInstance().updateRecommend(it)
        }
    }

    /**
     * Sets the favorite flag to 1 everywhere and raises the shelf's favoriteCount by one. When the
     * activity is finishing, a global event with the videoId is posted.
     */
    override fun onAutoCollected() {
        ToastUtils.showToast(R.string.player_auto_add_collect_tip)
        markCollected()
        recommendEntity?.let {
            it.favorite = 1
            it.favoriteCount = it.favoriteCount + 1
            BookShelfManager.getInstance().updateRecommend(it)
            if (isFinishing) {
                GlobalEventBus.postGlobal(9, it.videoId)
            }
        }
    }

    /**
     * Sets pendingRecharge so consumeRechargeFlag reports it once, closes the unlock dialog and
     * opens the recharge screen with "videoId,episodeId".
     */
    override fun onRecharge() {
        pendingRecharge = true
        episodeDialog?.dismiss()
        GoldenRechargeActivity.launch(this, PaySource.VIDEO, "$videoId,$episodeId")
    }

    override fun showBalanceDialog(coinBalance: Int) {
        val current = balanceDialog
        if (current != null && current.canShow()) {
            return
        }
        // The dialog's confirm action opens the market rating flow, and a result code of 153
        // refreshes the balance.
        val dialog = CoinTipDialog.newInstance(this, coinBalance)
        dialog.setCallback(object : CoinTipDialog.Callback {
            override fun onConfirm() {
                ApiErrorHandler.openMarketForRating(this@EpisodePlayActivity) { _, code, _ ->
                    if (code == 153) {
                        presenter.refreshBalance(true)
                    }
                }
            }
        })
        val host = CallbackHost.wrapHost(dialog)
        balanceDialog = host
        host?.show()
    }

    fun addFullscreenFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Set by onRecharge and cleared by consumeRechargeFlag.
     */
    private var pendingRecharge: Boolean = false
    /**
     * Last unlock dialog created by showBuyEpisodeDialog.
     */
    private var episodeDialog: EpisodeSelector? = null

    override fun onEpisodeLoadFailed(episodeId: Int) {
        // Only a failure for the current episode shows the row's error view.
        if (this.episodeId == episodeId) {
            adapter.notifyItemChanged(syncCurrentIndex(), "payload_show_error_view")
        }
    }

    fun getEpisodeDialogFragment(): EpisodeSelector? {
        // Looks up the unlock dialog by the tag showBuyEpisodeDialog uses; null when it is not
        // attached.
        return supportFragmentManager.findFragmentByTag(EpisodeSelector::class.java.canonicalName) as? EpisodeSelector
    }

    /**
     * Always refreshes the shared statistics when the detail has a video. The shelf is updated
     * only for an unlocked episode and only when a shelf record exists. Next episode: with a
     * loaded list of 1, 2 and 3, episode 2 gives 3, while episode 3 or an episode not in the list
     * gives 0.
     */
    fun updateRecommendState(entity: EpisodeDetailEntity) {
        entity.video?.let {
            videoStatistics.name = it.name
            videoStatistics.coverPath = it.cover
            videoStatistics.videoId = it.videoId
            videoStatistics.episodeId = entity.episodeIndex
            videoStatistics.episodeNum = entity.currentIndex
            AppConfig.get().setContentInfo(videoStatistics)
        }
        if (entity.unlockStatus != 1) {
            return
        }
        val video = recommendEntity ?: return
        if (episodeDetails.isNotEmpty()) {
            val index = episodeDetails.indexOfFirst { it.episodeIndex == entity.episodeIndex }
            if (index > -1 && index < episodeDetails.size - 1) {
                video.nextPlayEpisodeIdx = episodeDetails[index + 1].episodeIndex
            } else {
                video.nextPlayEpisodeIdx = 0
            }
        }
        entity.video?.let {
            video.favorite = it.favorite
            video.favoriteCount = it.favoriteCount
            video.episodeCount = it.episodeCount
        }
        video.firstEpisode?.apply {
            currIndex = entity.episodeIndex
            episodesPath = entity.episodePath
            currIndex2 = entity.currentIndex
        }
        BookShelfManager.getInstance().updateRecommend(video)
    }

    /**
     * Same shelf update, but for episodeId after a list load. The next episode is set only when
     * the current one is found and unlocked; favorite and count data are saved either way.
     */
    fun updateRecommendProgress() {
        val video = recommendEntity
        if (video != null && episodeDetails.isNotEmpty()) {
            val index = episodeDetails.indexOfFirst { it.episodeIndex == episodeId }
            if (index > -1 && episodeDetails[index].unlockStatus == 1) {
                if (index < episodeDetails.size - 1) {
                    video.nextPlayEpisodeIdx = episodeDetails[index + 1].episodeIndex
                } else {
                    video.nextPlayEpisodeIdx = 0
                }
            }
            episodeListEntity?.video?.let {
                video.favorite = it.favorite
                video.favoriteCount = it.favoriteCount
                video.episodeCount = it.episodeCount
            }
            BookShelfManager.getInstance().updateRecommend(video)
        }
    }

    fun reportPlayStop(finish: Boolean) {
        logDebug("log_play_3", "eventStopPlay----currentPosition--->${player.currentPosition}")
        // A position of 0 means playback never started, so nothing is reported and the totals are
        // kept.
        if (player.currentPosition <= 0) {
            return
        }
        // Closes a segment that is still open. Example: playStartedAt 10000, pausedAt 0, now 25000
        // adds 15000.
        if (playStartedAt > pausedAt) {
            totalPlayMillis += System.currentTimeMillis() - playStartedAt
        }
        presenter.reportPlayStats(videoId, episodeId, startTime, player.currentPosition, totalPlayMillis.toInt(), finish, progressMarks)
        // Clears the marks and totals so the next episode starts its own count, which also lets
        // its start report fire.
        progressMarks.clear()
        playStartedAt = 0
        totalPlayMillis = 0
        if (player.currentPosition > 0) {
            var duration = 0L
            // A finished episode stores a resume position of 0; otherwise the current position is
            // stored.
            if (finish.not()) {
                duration = player.currentPosition
            }
            recommendEntity?.apply {
                lastPlayDuration = duration.toInt()
                BookShelfManager.getInstance().updateRecommend(this)
            }
        }
    }

    /**
     * Episode id of the next page during an automatic advance.
     */
    private var nextIndex = -1

    /**
     * Latest info from a detail or a popup call.
     */
    private var meldeLor: MeldeLorInfo? = null

    private fun updateRefreshState() {
        // Repeat-one is set only on the last page when the current episode is the list's last, or
        // when no list is loaded. Example: on episode 10 of 10 with no recommendation page the
        // episode loops; once a recommendation is appended the current page is no longer last and
        // repeat is off.
        val atEnd = episodeDetails.isEmpty() || episodeDetails.lastOrNull()?.episodeIndex == episodeId
        player.repeatMode = if (atEnd && syncCurrentIndex() == adapter.itemCount - 1) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    private fun refreshNeighborItems() {
        // Needs at least two episodes with the current one among them. The previous episode is
        // always inserted. The next is inserted only when autoPlay is off or the current episode
        // is unlocked, so with autoPlay on and episode 4 locked only episode 3 is added.
        if (episodeDetails.size > 1) {
            val index = episodeDetails.indexOfFirst { it.episodeIndex == episodeId }
            if (index == -1) {
                return
            }
            if (index > 0) {
                adapter.insertBeforeId(episodeDetails[index - 1], episodeId)
            }
            if (index < episodeDetails.size - 1 && (!autoPlay || episodeDetails[index].unlockStatus == 1)) {
                adapter.insertAfterId(episodeDetails[index + 1], episodeId)
            }
        }
    }

    private fun syncCurrentIndex(): Int {
        // Side effect: writes pagerIndex, which becomes -1 when episodeId has no page.
        pagerIndex = adapter.indexOfId(episodeId)
        return pagerIndex
    }

    private fun getEpisodeSheetFragment(): EpisodeListDialog? {
        // Finds the sheet by the tag showEpisodeSheet uses.
        return supportFragmentManager.findFragmentByTag(EpisodeListDialog::class.java.canonicalName) as? EpisodeListDialog
    }

    /**
     * Last sheet shown; it is dismissed when an episode is picked.
     */
    private var episodeSheet: EpisodeListDialog? = null

    private fun showEpisodeSheet() {
        // Does nothing until the episode list is loaded.
        episodeListEntity?.let {
            val sheet = EpisodeListDialog.newInstance(it, episodeId)
            sheet.setCallback(object : EpisodeListDialog.Callback {
                override fun onEpisodeSelected(item: EpisodeDetailEntity) {
                    sourceTag = "manualPlay"
                    pendingSourceId = episodeId
                    if (autoPlay) {
                        // With autoPlay, any earlier episode that is still locked blocks the jump.
                        // Example: with 1 to 3 unlocked and 4 locked, choosing 6 shows the tip,
                        // while choosing 4 is allowed.
                        val found = episodeDetails.find { it.episodeIndex < item.episodeIndex && it.unlockStatus == 0 }
                        if (found != null) {
                            ToastUtils.showText(sheet.getString(R.string.player_unlock_sort_tip))
                            return
                        }
                    }
                    episodeSheet?.dismiss()
                    // Stops playback and reports the stop while episodeId still names the old
                    // episode, and only then switches.
                    player.stop()
                    reportPlayStop(false)
                    // Inserts the chosen episode if it has no page, so the scroll target exists.
                    if (adapter.indexOfId(item.episodeIndex) == -1) {
                        adapter.insertSorted(item)
                    }
                    presenter.loadBookData(videoId, item.episodeIndex, sourceTag, pendingSourceId, false)
                    episodeId = item.episodeIndex
                    refreshNeighborItems()
                    pagerLayout.scrollToPosition(syncCurrentIndex())
                    adapter.schedulePlay(item.episodeIndex)
                    if (episodeDetails.isNotEmpty()) {
                        val last = episodeDetails.lastOrNull()
                        if (last != null && episodeId == last.episodeIndex) {//到最后一集时加载下一部推荐剧
                            loadRecommendList()
                        }
                    }
                }

                override fun onCollectClicked(isCollected: Boolean) {
                    presenter.collectVideo(videoId, source, sourceId, !isCollected)
                }
            })
            episodeSheet = sheet
            sheet.show(supportFragmentManager, EpisodeListDialog::class.java.canonicalName)
        }
    }

    private fun showBuyEpisodeDialog(detail: EpisodeDetailEntity) {
        // The tag set here is the one getEpisodeDialogFragment searches for.
        val dlg = EpisodeSelector.newInstance(detail, detail.meldeLor)
        episodeDialog = dlg
        dlg?.show(supportFragmentManager, EpisodeSelector::class.java.canonicalName)
    }

    private fun showRemovedDialog() {
        CallbackHost.createSingleButton(DialogType.UnCancelable, this, getString(R.string.player_video_removed), R.string.confirm, {
            finish()
        }).show()
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context?, videoId: Int, source: String, sourceId: Int?): Intent? {
            // Returns null for a null context. sourceId is added only when it is non-null, and
            // openIntent treats its absence as null.
            context?:return null
            return Intent(context, EpisodePlayActivity::class.java).also {
                it.putExtra("videoId", videoId)
                it.putExtra("source", source)
                sourceId?.let { id -> it.putExtra("sourceId", id) }
            }
        }

        fun openEpisode(context: Context?, videoId: Int, episodeId: Int, source: String, sourceId: Int? = null) {
            createIntent(context, videoId, source, sourceId)?.also {
                // An explicit episodeId extra overrides any episode that openIntent took from a
                // detail.
                it.putExtra("episodeId", episodeId)
                context?.startActivity(it)
            }
        }

        fun openVideo(context: Context?, videoId: Int, source: String, sourceId: Int?) {
            createIntent(context, videoId, source, sourceId)?.also {
                context?.startActivity(it)
            }
        }

        /**
         * Passes the whole detail, so initEvent can seed the first page without waiting for the
         * detail request.
         */
        fun openDetail(context: Context?, detailEntity: EpisodeDetailEntity, source: String, sourceId: Int? = null, showDialog: Boolean=false) {
            context ?: return
            val intent = Intent(context, EpisodePlayActivity::class.java)
            intent.putExtra("source", source)
            intent.putExtra("detail", detailEntity)
            intent.putExtra("showEpisodeDialog", showDialog)
            sourceId?.let {
                intent.putExtra("sourceId", it)
            }
            context.startActivity(intent)
        }
    }
}
