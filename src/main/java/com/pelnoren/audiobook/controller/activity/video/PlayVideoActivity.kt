/*
 * Shows a vertically paged list of videos in which one ExoPlayer, owned by the adapter, holds one
 * media item per list entry and is moved onto the PlayerView of whichever page is selected. A
 * second, separate ExoPlayer drives the activity's own PlayerView and is built and released with
 * the activity lifecycle. initData inflates the layout and wires the page callback to pause the
 * shared player and send an "AAA" payload to the new page. It then loads the list, which fills the
 * shared playlist in the same order, so list position and playlist index must stay aligned.
 * Lifecycle hooks split on API level: at M and below the activity player lives from onResume to
 * onPause, above M from onStart to onStop.
 */
package com.pelnoren.audiobook.controller.activity.video

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.app.base.BaseActivity
import com.mayday.readit.R
import app.http.BackendHosts
import app.util.AppLogger

@UnstableApi
class PlayVideoActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var playerView: PlayerView? = null
    /**
     * Resolved on first access, so it must not be read before setContentView; a layout without
     * add_media makes the !! throw.
     */
    private val addMediaButton: AppCompatButton by lazy { findViewById<AppCompatButton>(R.id.add_media)!! }
    override fun initData() {
        // Must run before every findViewById here, including the lazy button lookup just below.
        setContentView(R.layout.activity_play_video)
        recyclerView = findViewById(R.id.rv_player)
        playerView = findViewById(R.id.player_view)
        // Appends to the activity's player, not the adapter's list player; while that player is
        // null (before initPlayer or after releasePlayer) the clicks do nothing.
        addMediaButton.setOnClickListener {
            player?.addMediaItem(
                MediaItem.Builder().setUri(BackendHosts.resolve("https://media.example/feed/song/17982329/202310/4c29a1d8f6714ee2ac66bdf577092a74.mp4"))
                    .build()
            )
            player?.addMediaItem(
                MediaItem.Builder().setUri(BackendHosts.resolve("https://media.example/feed/song/21942809/202310/7e14dc09f2eb7ac526d1a48926250e40.mp4"))
                    .build()
            )
        }
        // Starts at 0, so a first selection of page 0 sends no payload; page 0 is started by the
        // autoPlayPending path in onBindViewHolder instead. Example: swiping from 0 to 1 sets this
        // to 1, pauses the shared player and rebinds item 1 with "AAA", which seeks the playlist
        // to index 1.
        var currentPosition = 0
        val adapter = VideoAdapter(this)
        recyclerView?.apply {
            val layout = ViewPagerLayoutManager(this@PlayVideoActivity, RecyclerView.VERTICAL)
            layout.setOnPageSelectedListener(object : ViewPagerLayoutManager.OnPageSelectedListener {
                override fun onPageSelected(position: Int, isSelected: Boolean) {
                    AppLogger.logDebug("log_video", "onPageSelected-->$position --->$isSelected")
                    if (currentPosition != position) {
                        currentPosition = position
                        adapter.pausePlayers()
                        // The "AAA" string must match the case checked in the payload overload of
                        // onBindViewHolder, or the new page never starts playing.
                        adapter.notifyItemChanged(position, "AAA")
                    }
                }
            })
            layoutManager = layout
            this.adapter = adapter
        }
        // Entry order fixes playlist indices; repeated URLs are kept as separate items, since
        // nothing here removes equal entities.
        adapter.setItems(
            listOf(
                PlayVideoEntity("https://catalog.example/video-en/ab899a0220709b9cc1ef4a2d8f902b3c.mp4?Expires=1699522455&Signature=SIGNATURE_PLACEHOLDER&Key-Pair-Id=KEY_PAIR_ID_PLACEHOLDER"),
                PlayVideoEntity("https://catalog.example/lyric-cn/?Expires=1699628024\\u0026Signature=SIGNATURE_PLACEHOLDER\\u0026Key-Pair-Id=KEY_PAIR_ID_PLACEHOLDER"),
                PlayVideoEntity("https://media.example/feed/song/20813027/202310/971d2d84acdc80a7d4407c229d72d8be.mp4"),
                PlayVideoEntity("https://media.example/feed/song/21942809/202310/7e14dc09f2eb7ac526d1a48926250e40.mp4"),
                PlayVideoEntity("https://media.example/feed/song/17982329/202310/4c29a1d8f6714ee2ac66bdf577092a74.mp4"),

                PlayVideoEntity("https://media.example/feed/song/20813027/202310/971d2d84acdc80a7d4407c229d72d8be.mp4"),
                PlayVideoEntity("https://media.example/feed/song/21942809/202310/7e14dc09f2eb7ac526d1a48926250e40.mp4"),
                PlayVideoEntity("https://media.example/feed/song/17982329/202310/4c29a1d8f6714ee2ac66bdf577092a74.mp4"),


                PlayVideoEntity("https://media.example/feed/song/20813027/202310/971d2d84acdc80a7d4407c229d72d8be.mp4"),
                PlayVideoEntity("https://media.example/feed/song/21942809/202310/7e14dc09f2eb7ac526d1a48926250e40.mp4"),
                PlayVideoEntity("https://media.example/feed/song/17982329/202310/4c29a1d8f6714ee2ac66bdf577092a74.mp4"),


                PlayVideoEntity("https://media.example/feed/song/20813027/202310/971d2d84acdc80a7d4407c229d72d8be.mp4"),
                PlayVideoEntity("https://media.example/feed/song/21942809/202310/7e14dc09f2eb7ac526d1a48926250e40.mp4"),
                PlayVideoEntity("https://media.example/feed/song/17982329/202310/4c29a1d8f6714ee2ac66bdf577092a74.mp4"),


                PlayVideoEntity("https://media.example/feed/song/20813027/202310/971d2d84acdc80a7d4407c229d72d8be.mp4"),
                PlayVideoEntity("https://media.example/feed/song/21942809/202310/7e14dc09f2eb7ac526d1a48926250e40.mp4"),
                PlayVideoEntity("https://media.example/feed/song/17982329/202310/4c29a1d8f6714ee2ac66bdf577092a74.mp4")
            )
        )
    }

    /**
     * Null outside the lifecycle window between initPlayer and releasePlayer; every use goes
     * through ?. for that reason.
     */
    private var player: ExoPlayer? = null
    private var cache: SimpleCache? = null
    /**
     * Builds the activity's player, using the shared data source factory only when
     * VideoActivityInit returns one; otherwise the builder's default media source factory applies.
     */
    private fun initPlayer() {
        ExoPlayer.Builder(this).apply {
            val factory = VideoActivityInit.createDataSourceFactory()
            if (factory != null) {
                setMediaSourceFactory(factory)
            }
        }.build().apply {
            // Stored before the rest of the setup, so releasePlayer and the speed call at the end
            // reach this instance.
            this@PlayVideoActivity.player = this
            addAnalyticsListener(EventLogger())
            // Passing true lets the player handle audio focus itself.
            setAudioAttributes(AudioAttributes.DEFAULT, true)
            // Playback then starts without a separate play call once the player is ready.
            setPlayWhenReady(true)
            addListener(object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) {
                    super.onEvents(player, events)
                }

                override fun onPlayerError(error: PlaybackException) {
                    val cause = error.cause
                    if (cause is HttpDataSource.HttpDataSourceException) {
                        val networkError = cause is HttpDataSource.InvalidResponseCodeException
                    }
                }
            })
        }.also {
            playerView?.setPlayer(it)
            playerView?.apply {
                setShowShuffleButton(false)
                setShowPreviousButton(false)
                // Of the navigation buttons, only "next" stays visible.
                setShowNextButton(true)
                setShowRewindButton(false)
                setShowFastForwardButton(false)
                // FIT keeps the video's aspect ratio inside the view, leaving empty bands rather
                // than cropping.
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            }
        }
        // Applies to the instance just stored in the field; startPlayback's 1x reset touches only
        // the adapter's player, not this one.
        player?.setPlaybackSpeed(3.0f)
    }

    /**
     * Nulls the field after release so later ?. calls skip the dead instance, and detaches the
     * view so it does not keep pointing at it.
     */
    private fun releasePlayer() {
        player?.run {
            release()
            this@PlayVideoActivity.player = null
        }
        playerView?.setPlayer(null)
        playerView?.adViewGroup?.removeAllViews()
    }


    override fun initEvent() {

    }

    override fun initView() {

    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume for API M and below; newer devices use the onStart/onStop pair, so
        // exactly one pair runs on a given device.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            playerView?.onPause()
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            initPlayer()
            playerView?.onResume()
        }
        (recyclerView?.adapter as? VideoAdapter)?.resumePlayers()
    }

    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer()
            playerView?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            playerView?.onPause()
            releasePlayer()
        }
        cache?.release()
        (recyclerView?.adapter as? VideoAdapter)?.pausePlayers()
    }

    override fun onDestroy() {
        // Clearing the adapter makes RecyclerView call onDetachedFromRecyclerView, which releases
        // the adapter's shared player.
        recyclerView?.adapter = null
        super.onDestroy()
    }

    /**
     * Keeps one ExoPlayer for all pages; its playlist mirrors items index for index, and each
     * holder borrows it when its page is started.
     */
    class VideoAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items: MutableList<PlayVideoEntity> = mutableListOf()
        /**
         * Allows the automatic start of position 0 to happen only once per adapter.
         */
        private var autoPlayPending = true

        /**
         * Built as soon as the adapter is constructed, with the same optional factory choice as
         * the activity player.
         */
        private val player: ExoPlayer = ExoPlayer.Builder(context).apply {
            val factory = VideoActivityInit.createDataSourceFactory()
            if (factory != null) {
                setMediaSourceFactory(factory)
            }
        }.build().apply {
            addListener(object : Player.Listener {
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    super.onTimelineChanged(timeline, reason)
                    AppLogger.logDebug("log_video", "onTimelineChanged -- timeline-->$timeline --reason-->$reason")
                }

                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo,
                    newPosition: Player.PositionInfo,
                    reason: Int
                ) {
                    super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                    AppLogger.logDebug("log_video", "onPositionDiscontinuity -- oldPosition-->$oldPosition -- newPosition-->$newPosition --reason-->$reason")
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    AppLogger.logDebug("log_video", "onIsPlayingChanged -- isPlaying-->$isPlaying")
                }

                override fun onMediaItemTransition(
                    mediaItem: MediaItem?,
                    @Player.MediaItemTransitionReason
                    reason: Int
                ) {
                    super.onMediaItemTransition(mediaItem, reason)
                    AppLogger.logDebug("log_video", "item-->$mediaItem --reason-->$reason")
                }
            })
        }

        /**
         * Every holder receives the same player reference, so settings a holder applies affect all
         * pages.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            return VideoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_player, parent, false),
                player
            )
        }

        /**
         * Pauses the single shared player, whichever page currently shows it.
         */
        fun pausePlayers() {
            player?.pause()
        }

        fun resumePlayers() {
            player?.play()
        }

        /**
         * After this the shared player is released, so the adapter cannot play again.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            player.release()
        }

        /**
         * A null or empty list clears both the rows and the playlist.
         */
        fun setItems(items: List<PlayVideoEntity>?) {
            val oldSize = itemCount
            if (oldSize != 0) {
                this.items.clear()
                notifyItemRangeRemoved(0, oldSize)
            }
            if (!items.isNullOrEmpty()) {
                this.items.addAll(items)
                // Example: replacing 3 old items with 5 new ones first signals removal of rows 0
                // to 2, then a change over rows 0 to 4.
                notifyItemRangeChanged(0, itemCount)
            }
            // Rebuilt after items so media item i matches row i, which startPlayback's seek relies
            // on; each URL is passed through BackendHosts.resolve first.
            player.clearMediaItems()
            this.items.forEach {
                player.addMediaItem(MediaItem.fromUri(BackendHosts.resolve(it.playUrl)))
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * RecyclerView calls the payload overload below, which is overridden without delegating
         * here, so RecyclerView's binding does not reach this version.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            AppLogger.logDebug("log_play", "onBindViewHolder----1")
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            AppLogger.logDebug("log_video", "onViewAttachedToWindow-->${holder.bindingAdapterPosition}")
            val viewHolder = holder as? VideoViewHolder ?: return
        }

        /**
         * Takes the player off this page's view; the shared player keeps its state and is paused
         * only by pausePlayers.
         */
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            AppLogger.logDebug("log_video", "onViewDetachedFromWindow-->${holder.bindingAdapterPosition}")
            val viewHolder = holder as? VideoViewHolder ?: return
            viewHolder.release()
        }

        /**
         * For full binds payloads is empty, so only the first-time auto-start path can act.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            AppLogger.logDebug("log_play", "onBindViewHolder----2")
            val viewHolder = holder as? VideoViewHolder ?: return
            payloads.filterIsInstance<String>().forEach {
                when (it) {
                    "AAA" -> {
                        // Uses the holder's current bindingAdapterPosition rather than the
                        // position argument.
                        viewHolder.startPlayback(viewHolder.bindingAdapterPosition)
                    }
                }
            }
            //首次
            if ((viewHolder.bindingAdapterPosition == 0) && autoPlayPending) {
                // Cleared before starting, so later rebinds of position 0 do not restart it.
                autoPlayPending = false
                viewHolder.startPlayback(viewHolder.bindingAdapterPosition)
            }
        }

        /**
         * Each holder constructed adds one more logging listener to the shared player and resets
         * its playWhenReady and repeat mode.
         */
        class VideoViewHolder(view: View, private val player: ExoPlayer) : RecyclerView.ViewHolder(view) {

            private var playerView: PlayerView? = view.findViewById(R.id.player_view)

            init {
                playerView?.apply {
                    setUseController(true)
                    setControllerShowTimeoutMs(3000)
                    // Runs only when the item layout has a player_view, and leaves playback to the
                    // explicit play() in startPlayback.
                    this@VideoViewHolder.player.playWhenReady = false
                }
                player.addListener(object : Player.Listener {
                    override fun onPlayerErrorChanged(error: PlaybackException?) {
                        super.onPlayerErrorChanged(error)
                        AppLogger.logDebug("log_video", "onPlayerErrorChanged--->$error")
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)
                        AppLogger.logDebug("log_video", "onPlayerError--->$error")
                    }
                })
                // Loops the current video instead of moving on to the next page's media item.
                player.repeatMode = Player.REPEAT_MODE_ONE
            }

            fun release() {
                playerView?.onPause()
                playerView?.player = null
            }

            /**
             * Returns early if this holder's view already shows a playing player. Otherwise it
             * attaches the shared player, resets speed to 1x, seeks to the start of media item
             * index, prepares and plays. Example: index 2 starts the third playlist entry from 0
             * ms.
             */
            fun startPlayback(index: Int) {
                val isPlayingThis = playerView?.player?.isPlaying == true
                if (isPlayingThis) {
                    return
                }

                playerView?.player = player
                player.setPlaybackSpeed(1f)
                player.seekTo(index, 0)
                player.prepare()
                player.play()
            }
        }
    }


    /**
     * Equality and hash depend only on playUrl, so two entities with the same URL compare equal.
     */
    class PlayVideoEntity(val playUrl: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PlayVideoEntity) return false

            if (playUrl != other.playUrl) return false

            return true
        }

        override fun hashCode(): Int {
            return playUrl.hashCode()
        }

        override fun toString(): String {
            return "PlayVideoEntity(playUrl=$playUrl)"
        }
    }
}
