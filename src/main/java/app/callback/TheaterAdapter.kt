/*
 * Builds the home theater list: a RecyclerView adapter whose rows are a video banner, a horizontal
 * recommendation strip, a three-column recommendation grid or a title, chosen by each section's
 * source type. Sections live in one shared list, and holders write per-section state back into it:
 * the banner's selected page and whether it may play. Each banner holder owns an ExoPlayer made by
 * createPlayer. Page settles, attach/detach and string payloads drive pause and play on the
 * banner's inner adapter. Player callbacks record playing time and report it when playback stops,
 * and each player is released when the fragment's view lifecycle is destroyed.
 */
package app.callback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import app.home.decoration.ListSpacingDecoration
import app.user.RecordHomeVideoEvent
import app.user.SourceType
import app.user.VideoApi
import app.user.VideoSection
import app.util.AppLogger
import app.util.DensityUtils
import app.util.TimeUtils
import com.pelnoren.audiobook.controller.activity.video.VideoActivityInit
import com.pelnoren.audiobook.widget.banner.bookDetail.BookCoverViewPager
import com.mayday.readit.R
import app.decoration.GridSpacingDecoration
import screen.ScreenUtil
import image.ImageRequestBuilder
import image.ImageOptions
import task.DelayedTask
import app.image.display.RoundedCornersTransform

/**
 * The fragment's viewLifecycleOwner is read whenever a banner holder is created, so holders must
 * only be built while the fragment has a view; otherwise that getter throws IllegalStateException.
 */
class TheaterAdapter(val fragment: Fragment) : RecyclerView.Adapter<TheaterAdapter.BaseHolder>() {
    /**
     * Holders copy this listener into their child adapters when they are constructed, so
     * setListener must be called before the first holders are created; later calls do not reach
     * holders that already exist.
     */
    private var listener: ResultListener? = null
    /**
     * The playback event for the clip most recently started by any banner player. All players
     * share it, so a start on one player replaces the event another player began.
     */
    private var currentMedia: RecordHomeVideoEvent? = null
    /**
     * Holders mutate entries here (visible, selectedIndex), so these objects carry banner state
     * across rebinds.
     */
    private var items: MutableList<VideoSection> = mutableListOf()
    /**
     * Options for 15dp rounded covers, used by the horizontal strip, with the same placeholder for
     * loading, empty and failed images and caching off.
     */
    private val coverOptions15: ImageOptions by lazy {
        ImageRequestBuilder.defaultOptions()
            .setDisplayer(RoundedCornersTransform(DensityUtils.dpToPx(15f)))
            .setLoadingImage(R.drawable.cover_bg_15)
            .setEmptyImage(R.drawable.cover_bg_15)
            .setFailImage(R.drawable.cover_bg_15)
            .setCacheEnabled(false)
            .build()
    }
    /**
     * Options for 10dp rounded covers used by the grid, otherwise configured like coverOptions15.
     */
    private val coverOptions10: ImageOptions by lazy {
        ImageRequestBuilder.defaultOptions()
            .setDisplayer(RoundedCornersTransform(DensityUtils.dpToPx(10f)))
            .setLoadingImage(R.drawable.cover_bg_10)
            .setEmptyImage(R.drawable.cover_bg_10)
            .setFailImage(R.drawable.cover_bg_10)
            .setCacheEnabled(false)
            .build()
    }

    /**
     * Created on first use, when a paused clip is reported.
     */
    private val stateHolder: VideoApi by lazy {
        VideoApi()
    }

    /**
     * Every player made by createPlayer, read by isAnyPlaying and stopAllPlayers and pruned when
     * the view lifecycle is destroyed.
     */
    private val players = mutableListOf<ExoPlayer>()
    abstract class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Receives null when the holder's position is no longer in the list, so implementations
        // must tolerate it.
        abstract fun bindData(section: VideoSection?)
    }

    inner class RecommendRowHolder(
        itemView: View
    ) : BaseHolder(itemView) {
        var recyclerView: RecyclerView? = null
        var adapter: RecommendRowAdapter? = null

        init {
            recyclerView = itemView.findViewById(R.id.rv_content)
            adapter = RecommendRowAdapter(coverOptions15)
            recyclerView?.apply {
                layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = this@RecommendRowHolder.adapter
                addItemDecoration(ListSpacingDecoration(15F))
            }
            // Passes the listener value held at construction time, not a live reference.
            adapter?.setListener(listener)
        }

        override fun bindData(section: VideoSection?) {
            section?.apply {
                // Always pushes the section's videos and recommendId, even if unchanged.
                adapter?.setItems(section.videos, recommendId)
            }
        }
    }

    inner class RecommendGridHolder(itemView: View) : BaseHolder(itemView) {
        var recyclerView: RecyclerView? = null
        var adapter: HomeTheaterForm3Adapter? = null
        init {
            recyclerView = itemView.findViewById(R.id.rv_content)
            adapter = HomeTheaterForm3Adapter(coverOptions10)
            recyclerView?.apply {
                layoutManager = GridLayoutManager(itemView.context, 3)
                addItemDecoration(GridSpacingDecoration(DensityUtils.dpToPx(15f), DensityUtils.dpToPx(12.5f)))
                adapter = this@RecommendGridHolder.adapter
            }
            adapter?.setListener(listener)
        }

        override fun bindData(section: VideoSection?) {
            // Uses list equality, so a section whose video list equals the one already shown is
            // not reset. A null section with a non-null current list passes the check but then
            // does nothing.
            if (adapter?.items != section?.videos) {
                section?.apply {
                    adapter?.setItems(section.videos, recommendId)
                }
            }
        }
    }

    inner class VideoBannerHolder(itemView: View) : BaseHolder(itemView) {
        var pager: BookCoverViewPager? = null
        var adapter: HomeTheaterBannerAdapter? = null

        init {
            pager = itemView.findViewById(R.id.vp_cover)
            // Each banner holder gets its own player, tied to the holder's root view so player
            // callbacks can find the pager and the recommendId tag.
            adapter = HomeTheaterBannerAdapter(itemView.context, createPlayer(itemView))
            // 关联VP2和适配器
            pager?.setBannerAdapter(adapter)
            pager?.apply {
                val layoutWidth = ScreenUtil.getScreenWidth(itemView.context)
                // 素材的宽高比为360 / 203
                val imageHeight = layoutWidth * 203 / 360
                // The right reveal is the width left after the image height and 36dp. With 1080
                // px, 609 px and a dpToPx(36f) of 108, that is 1080 - 609 - 108 = 363 px.
                val legalPadding = (layoutWidth - imageHeight - DensityUtils.dpToPx(36f)).toInt()
                setPageMargin(DensityUtils.dpToPx(20f))
                    .setScrollDuration(800)
                    .setRevealWidth(0, legalPadding)
                    .setPageScale(0.926F)
                    .setLoop(true)
                val params = layoutParams as FrameLayout.LayoutParams
                // The pager is made 4/3 of the image height to leave room around the scaled pages;
                // for 609 this is 812 px.
                params.height = (imageHeight * (4 / 3.0)).toInt()
                layoutParams = params
                this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        AppLogger.logDebug("log_theater_adapter_scroll", "onPageScrollStateChanged state--->$state--currentItem-->${getCurrentActPosition()}")
                        // Work happens only when a swipe settles, not during dragging, so each
                        // page change is handled once.
                        if (state == ViewPager2.SCROLL_STATE_IDLE) {
                            // 当前位置
                            val act = getCurrentActPosition()
                            val size = items.size
                            val adapterPosition = bindingAdapterPosition
                            // bindingAdapterPosition is -1 while the holder is unbound or being
                            // removed, so this guard keeps the items lookup in range.
                            if (adapterPosition >= 0 && adapterPosition < size) {
                                // When pauseVideo has set visible to false, settling pages neither
                                // updates the selection nor starts playback.
                                if (items[adapterPosition].visible) {
                                    val currentAct = act
                                    // Only a real page change is handled. Settling on the page
                                    // already stored in selectedIndex is ignored, so repeated idle
                                    // events do not restart the clip.
                                    if (currentAct != items[adapterPosition].selectedIndex) {
                                        items[adapterPosition].selectedIndex = currentAct
                                        // The shared player is paused before anything else so the
                                        // old clip stops while the neighbours are refreshed.
                                        this@VideoBannerHolder.adapter?.pausePlayer()
                                        val itemCount = this@VideoBannerHolder.adapter?.itemCount ?: 0
                                        // For example, settling on page 3 sends the pause payload
                                        // to page 4 here and to page 2 below. The index checks
                                        // keep both calls inside the inner adapter's range.
                                        if (itemCount > currentAct + 1) {
                                            // 更新下一条
                                            this@VideoBannerHolder.adapter?.notifyItemChanged(currentAct + 1, "payload_pause_video")
                                        }
                                        if (currentAct - 1 >= 0) {
                                            // 更新上一条
                                            this@VideoBannerHolder.adapter?.notifyItemChanged(currentAct - 1, "payload_pause_video")
                                        }

                                        // The play step is deferred and the target page is passed
                                        // in as the task argument. When it runs, it only plays if
                                        // the section still selects that same page, so a quick
                                        // second swipe cancels the first page's play.
                                        DelayedTask(0, { _, _, args ->
                                            if (args.isNotEmpty()) {
                                                val position = args[0]
                                                if (position is Int && position >= 0) {
                                                    if (position < (this@VideoBannerHolder.adapter?.itemCount ?: 0) &&
                                                        bindingAdapterPosition in items.indices &&
                                                        items[bindingAdapterPosition].selectedIndex == position) {
                                                        // After the play payload, the next page's first
                                                        // episode path is prefetched; getItem is expected to
                                                        // return null past the end, which the safe cast then
                                                        // skips.
                                                        this@VideoBannerHolder.adapter?.notifyItemChanged(position, "payload_play_video")
                                                        // 更新预加载
                                                        val data = this@VideoBannerHolder.adapter?.getItem(position + 1) as? VideoSection.VideoItem
                                                        data?.firstEpisode?.episodesPath?.also { path ->
                                                            VideoActivityInit.prefetch(path)
                                                        }
                                                    }
                                                }
                                            }
                                        }, currentAct).start(100)
                                    }
                                }
                            }

                        }
                    }
                })
            }
            // Binds the pager to the fragment view's lifecycle rather than to the activity.
            pager?.bindHost(fragment.viewLifecycleOwner)
            adapter?.setOnItemClickListener { _, position, _ ->
                adapter?.getDataList()?.apply {
                    if (this.isNotEmpty()) {
                        if (position >= 0 && position < this.size) {
                            // The recommendId is read from the tag written in bindData and falls
                            // back to 0 when the tag is missing or not an Int.
                            val recommendId = itemView.getTag(R.id.tag_0) as? Int ?: 0
                            // The item is force-cast to VideoItem, so the banner's data list must
                            // only hold VideoItem entries.
                            listener?.onResult(position, this[position] as VideoSection.VideoItem, recommendId)
                        }
                    }
                }
            }
        }

        override fun bindData(section: VideoSection?) {
            AppLogger.logDebug("log_theater_adapter", "bindData---format1----recommendId-->${section?.recommendId}-->${pager?.data == section?.videos}")
            // The tag is set before the equality check, so the click handler and the stop report
            // see the newest recommendId even when the pages are not refreshed.
            itemView.setTag(R.id.tag_0, section?.recommendId)
            // 当前收到的数据和现有的视频数据不同才进行刷新
            if (pager?.data != section?.videos && section != null) {
                // Replaces the banner pages only when the video list differs; a section with null
                // videos leaves the current pages in place.
                pager?.refreshData(section.videos ?: return)
            }
        }

        /**
         * Marks the section invisible first so the page-settle callback stops changing the
         * selection. It then pauses the player and sends the pause payload to every page of the
         * banner.
         */
        fun pauseVideo() {
            AppLogger.logDebug("log_theater_adapter", "pauseVideo--->")
            val itemCount = items.size
            val position = bindingAdapterPosition
            // Uses a range check because bindingAdapterPosition may be -1 when called from a
            // detach.
            if (position in 0 until itemCount) {
                items[position].visible = false
            }
            adapter?.apply {
                pausePlayer()
                notifyItemRangeChanged(
                    0,
                    this.itemCount,
                    "payload_pause_video"
                )
            }
        }

        /**
         * Undoes pauseVideo: it marks the section visible again and then asks the currently shown
         * page to play.
         */
        fun playVideo() {
            val itemCount = items.size
            val position = bindingAdapterPosition
            if (position in 0 until itemCount) {
                items[position].visible = true
            }
            // 模拟滑动
            val vp = pager?.getmViewPager()
            vp?.apply {
                // A zero-distance fake drag takes the inner ViewPager2 through a drag and release
                // without moving it off the current page.
                beginFakeDrag()
                fakeDragBy(0F)
                endFakeDrag()
            }
            adapter?.apply {
                // The current page index is captured now and passed to the deferred task, so the
                // play payload targets the page shown at this moment.
                val index = pager?.getCurrentActPosition() ?: -1
                AppLogger.logDebug("log_theater_adapter", "playVideo--->$index")
                if (index > -1) {
                    // Unlike the page-settle path, this task does not re-check selectedIndex or
                    // the inner item count. It plays the captured page and prefetches the
                    // following one.
                    DelayedTask(0, { _, _, args ->
                        if (args.isNotEmpty()) {
                            val position = args[0]
                            if (position is Int && position > -1) {
                                AppLogger.logDebug("log_theater_adapter", "playVideo--notifyItemChanged-->$index")
                                notifyItemChanged(position, "payload_play_video")
                                // 更新预加载
                                val data = getItem(position + 1) as? VideoSection.VideoItem
                                data?.firstEpisode?.episodesPath?.also { path ->
                                    VideoActivityInit.prefetch(path)
                                }
                            }
                        }
                    }, index).start(150)
                }
            }
        }
    }

    class TitleHolder(itemView: View) : BaseHolder(itemView) {
        var titleView: TextView? = null
        init {
            titleView = itemView.findViewById(R.id.tv_title)
        }

        override fun bindData(section: VideoSection?) {
            titleView?.text = section?.name
        }
    }

    /**
     * One row per section, with no extra header or footer rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The section's source type is the view type, which onCreateViewHolder maps back to a
        // holder.
        return items[position].source.type
    }

    /**
     * Returns null outside the list, including -1 for NO_POSITION, so callers can pass a holder
     * position directly.
     */
    private fun getItem(position: Int): VideoSection? {
        return if (position in items.indices) {
            items[position]
        } else {
            null
        }
    }

    /**
     * True as soon as one tracked player reports isPlaying, and false when the list is empty.
     */
    val isAnyPlaying: Boolean
        get() {
            var anyPlaying = false
            for (item in players) {
                if (item.isPlaying) {
                    anyPlaying = true
                    break
                }
            }
            return anyPlaying
        }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        fun bindItem(holder: BaseHolder, position: Int) {
            // Binds with the holder's current bindingAdapterPosition rather than the position
            // argument; a stale position yields null through getItem.
            holder.bindData(getItem(holder.bindingAdapterPosition))
        }
        bindItem(holder, position)
    }

    override fun onViewAttachedToWindow(holder: BaseHolder) {
        fun onHolderAttached(holder: BaseHolder) {
            // super is called first so the base adapter's attach handling runs before logging.
            super.onViewAttachedToWindow(holder)
            AppLogger.logDebug("log_theater_adapter_window", "onViewAttachedToWindow state--->${holder.bindingAdapterPosition}")
        }
        onHolderAttached(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseHolder) {
        fun onHolderDetached(holder: BaseHolder) {
            super.onViewDetachedFromWindow(holder)
            AppLogger.logDebug("log_theater_adapter_window", "onViewDetachedFromWindow state--->${holder.bindingAdapterPosition}")
            // 回收时需要停止播放
            (holder as? VideoBannerHolder)?.pauseVideo()
        }
        onHolderDetached(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        var holder: BaseHolder
        // Any type other than the three known ones becomes a title row, so an unknown source type
        // still gets a holder.
        if (viewType == SourceType.OneType.type) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_theater_form_1, parent, false)
            holder = VideoBannerHolder(itemView)
        } else if (viewType == SourceType.TwoType.type) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_theater_form_2, parent, false)
            holder = RecommendRowHolder(itemView)
        } else if (viewType == SourceType.ThreeType.type) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_theater_form_3, parent, false)
            holder = RecommendGridHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_theater_form_title, parent, false)
            holder = TitleHolder(itemView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int, payloads: MutableList<Any>) {
        fun bindPayloads(holder: BaseHolder, position: Int, payloads: MutableList<Any>) {
            // The base call with payloads forwards to the full bind, so every payload delivery
            // also rebinds the row's data before handling the strings.
            super.onBindViewHolder(holder, position, payloads)
            payloads.forEach {
                if (it is String) {
                    if (holder is VideoBannerHolder) {
                        // Only banner holders react, and only to these two exact strings; other
                        // strings and non-string payloads are ignored.
                        if (it == "payload_theater_play_video") {
                            holder.playVideo()
                        } else if (it == "payload_theater_pause_video") {
                            holder.pauseVideo()
                        }
                    }
                }
            }
        }
        bindPayloads(holder, position, payloads)
    }

    /**
     * 更新数据
     */
    fun setItems(items: MutableList<VideoSection>?) {
        // The list is cleared in place, not replaced, because holders read and mutate this same
        // list object.
        this.items.clear()
        // A null or empty argument leaves the adapter empty; otherwise the given sections are
        // copied by reference.
        if (!items.isNullOrEmpty()) {
            this.items.addAll(items)
        }
        // A full refresh, since the new list may differ in length and row types.
        notifyDataSetChanged()
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    private fun createPlayer(container: View): ExoPlayer {
        val builder = ExoPlayer.Builder(container.context)
        // The custom media source factory is used only when VideoActivityInit supplies one;
        // otherwise the builder's default remains.
        val factory = VideoActivityInit.createDataSourceFactory()
        if (factory != null) {
            builder.setMediaSourceFactory(factory)
        }
        // Decoder fallback lets playback try another decoder when the preferred one fails to
        // initialise.
        builder.setRenderersFactory(DefaultRenderersFactory(container.context).setEnableDecoderFallback(true))
        val player = builder.build()
        // Players start paused and loop a single item; playback begins only through the play
        // payload path.
        player.playWhenReady = false
        player.repeatMode = Player.REPEAT_MODE_ONE
        // The muted setting is read once, when the player is created.
        val mute = AppConfig.user().theaterMute
        player.volume = if (mute) 0f else 1f
        player.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                // With REPEAT_MODE_ONE an automatic transition means the clip wrapped around, so
                // the current event is marked done if it belongs to the current media id.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    if (currentMedia?.videoEpisodeId == player.currentMediaItem?.mediaId) {
                        currentMedia?.isDone = true
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                player.currentMediaItem?.apply {
                    // On start, a new event stores the media id, server time, a false done flag
                    // and local time; the local time is later used to measure how long the clip
                    // played.
                    if (isPlaying) {
                        currentMedia = RecordHomeVideoEvent(
                            mediaId,
                            TimeUtils.getServerTimeMillis(),
                            false,
                            System.currentTimeMillis())
                        // 隐藏首页展开的封面
                        container.findViewById<BookCoverViewPager>(R.id.vp_cover)?.apply {
                            // The cover of the page now playing is hidden through a payload on the
                            // pager's adapter.
                            adapter?.notifyItemChanged(getCurrentActPosition(), "payload_playing_hide_cover")
                        }
                    } else {
                        currentMedia?.also { video ->
                            // 播放记录ID相等
                            if (video.videoEpisodeId == mediaId) {
                                try {
                                    // The media id must be two dash-separated parts, e.g. "12-345"
                                    // gives 12 and 345; other shapes are skipped and non-numeric
                                    // parts throw NumberFormatException, which the catch absorbs.
                                    val ids = video.videoEpisodeId.split("-")
                                    if (ids.size == 2) {
                                        // Local wall-clock milliseconds since the event was
                                        // created, cast to Int.
                                        val playTime = (System.currentTimeMillis() - video.startTimeLocal).toInt()
                                        // 保存播放记录
                                        stateHolder.reportVideoStop(
                                            ids[0].toInt(),
                                            ids[1].toInt(),
                                            video.startTime,
                                            player.currentPosition,
                                            playTime,
                                            video.isDone,
                                            "recommendPlay",
                                            container.getTag(R.id.tag_0) as? Int,
                                            hashMapOf<Long, Any?>(0L to player.playbackParameters.speed)
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        })
        // Tracked until the fragment view is destroyed, when the observer below removes and
        // releases it.
        players.add(player)
        // One observer is added per player, so each player is released exactly once when the view
        // lifecycle ends.
        fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                players.remove(player)
                player.release()
            }
        })
        return player
    }

    fun stopAllPlayers() {
        // Stops every tracked player without releasing it, so the players can still be prepared
        // again later.
        players.forEach {
            it.stop()
        }
    }
}
