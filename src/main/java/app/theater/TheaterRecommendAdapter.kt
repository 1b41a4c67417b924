/*
 * Drives a RecyclerView of recommended titles in which every row shares the one ExoPlayer passed
 * in. Full binds draw a cover and the controller text, while string payloads sent through
 * notifyItemChanged attach, pause or restyle that player on a single row. Data enters through
 * setData, mergeDbEntities or updateEntity, which keep items and the videoId-keyed mediaItems map
 * in step, and playEntity later reads that map to load a URI. autoPlayAt is the usual way to start
 * a row, and the first bind of row 0 after setData calls it once. Control events leave through
 * Listener, and a row may also host a FloatWindowFragment in the given fragment manager.
 */
package app.theater

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import bundle.BundleFactory
import androidx.fragment.app.FragmentManager
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.media3.ui.k_2
import androidx.recyclerview.widget.RecyclerView
import app.book.ui.FloatWindowFragment
import app.config.AppConfig
import app.db.BookShelfManager
import app.user.PaySource
import app.util.AppLogger
import base.BaseFragment
import com.pelnoren.audiobook.controller.activity.video.VideoActivityInit
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.TheaterRecommendEntity
import com.mayday.readit.R
import image.ImageLoader
import image.ImageRequestBuilder
import app.image.display.SimpleBitmapDisplayer
import task.DelayedTask

class TheaterRecommendAdapter(
    val mContext: Context,
    private val mFragment: BaseFragment,
    val mExoPlayer: ExoPlayer,
    val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks raised from a row's player controls; the adapter only forwards them and does not
     * act on them itself.
     */
    interface Listener {
        fun onPlayEnded()
        fun onControllerTap()
        /**
         * collected is the state the user is asking for, the opposite of what the collect icon
         * currently shows.
         */
        fun onCollectClick(collected: Boolean, entity: TheaterRecommendEntity)
        fun onFullscreenChange(isFullscreen: Boolean)
    }

    companion object {
    }

    var listener: Listener? = null
    var floatWindowInfo: FloatWindowInfo? = null
    /**
     * Rows in display order; after duplicateItems the same entity can appear more than once.
     */
    private val items = mutableListOf<TheaterRecommendEntity>()
    /**
     * Row count from the last setData or mergeDbEntities call; duplicateItems copies this many
     * leading rows.
     */
    private var totalCount = 0
    // 播放队列，播放地址
    private val mediaItems = hashMapOf<Int, MediaItem>()
    /**
     * Set again by setData and cleared on the first bind of row 0, so that bind starts playback
     * only once per data set.
     */
    private var pendingAutoPlay = true

    /**
     * Built on first use; default, error and placeholder all use the same cover drawable, and
     * memory caching is off.
     */
    private val coverOptions by lazy {
        ImageRequestBuilder.create()
            .transformation(SimpleBitmapDisplayer())
            .defaultRid(R.drawable.cover_bg)
            .errorRid(R.drawable.cover_bg)
            .placeholderRid(R.drawable.cover_bg)
            .cacheInMemory(false)
            .build()
    }

    /**
     * Starts a row by sending a play payload from a DelayedTask callback, so the range check and
     * the fragment's added, resumed and visible state are read when that callback runs, not at
     * call time. With immediate the row is rebound before playing; otherwise it plays on its
     * current binding.
     */
    fun autoPlayAt(index: Int, immediate: Boolean = false) {
        DelayedTask(0) { _, _, _ ->
            if (getEntityAt(index) != null && mFragment.isAdded && mFragment.isResumed && mFragment.isVisible) {
                notifyItemChanged(index, if (immediate) "payload_play_video_bind_data" else "payload_play_video")
            }
        }.start(50)
        // Regardless of the scheduled play, the following row's first-episode path is passed to
        // prefetch when it is present and not blank.
        val nextEntity = getEntityAt(index + 1)
        val nextVideoPath = nextEntity?.firstEpisode?.episodesPath

        if (nextVideoPath != null && nextVideoPath.isNotBlank()) {
            VideoActivityInit.prefetch(nextVideoPath)
        }
    }

    inner class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var playerView: PlayerView? = null
        private var floatFragment: FloatWindowFragment? = null
        /**
         * Lets the near-end check in i() fire onPlayEnded only once per approach to the end; it is
         * reset by bindEntity and whenever more than 5000 ms remain.
         */
        private var needsAutoStart = true

        init {
            playerView = itemView.findViewById(R.id.player_view)
            playerView?.apply {
                useController = true
                setPlayerControlListener(object : k_2 {
                    override fun b() {
                        listener?.onControllerTap()
                    }

                    override fun c(isPlaying: Boolean) {


                    }
                    override fun d(isFullscreen: Boolean) {
                        listener?.onFullscreenChange(isFullscreen)
                    }

                    override fun e() {

                    }

                    override fun f(speed: Float) {

                    }

                    override fun g() {

                    }

                    override fun h() {
                        listener?.onFullscreenChange(true)
                    }

                    // Example: total 60000 and position 56000 leave 4000, inside 0..5000 with a
                    // positive position, so onPlayEnded fires once and the flag drops; it rises
                    // again only when the remainder exceeds 5000, for example after seeking back
                    // to 50000.
                    override fun i(currentPosition: Long, totalDuration: Long) {
                        val needStart = totalDuration - currentPosition
                        if (needsAutoStart && 0 <= needStart && needStart < 5001 && currentPosition > 0) {
                            needsAutoStart = false
                            listener?.onPlayEnded()
                        }
                        if (needStart > 5000) {
                            needsAutoStart = true
                        }

                    }

                    override fun j(view: View, tarAty: TextView?) {
                        if (view is ImageView) {
                            // The clicked view's tag_0 holds the Boolean written by updateCollect;
                            // the request is its negation, and true when no Boolean tag is
                            // present.
                            val likeState = (view.getTag(R.id.tag_0) as? Boolean)?.not() ?: true
                            getEntityAt(bindingAdapterPosition)?.let {
                                listener?.onCollectClick(likeState, it)
                            }
                        }
                    }


                })
            }
        }

        /**
         * Full visual reset of a row: controller text and collect state when there is an entity,
         * then loading state and a visible cover. A null entity loads the cover with an empty URL.
         */
        fun bindEntity(position: Int, entity: TheaterRecommendEntity?) {
            // The row's own view keeps the entity under tag_0, separate from the Boolean that
            // updateCollect stores under the same key on the collect icon.
            itemView.setTag(R.id.tag_0, entity)
            needsAutoStart = true

            val coverUrl: String
            if (entity != null) {
                coverUrl = entity.cover
                playerView?.controller?.apply {
                    // The episode label uses currIndex2, or 0 when there is no first episode, and
                    // the current player speed is shown as well.
                    K0(this@TheaterRecommendAdapter.mContext.getString(R.string.current_episode_index, entity.firstEpisode?.currIndex2 ?: 0),
                        entity.favoriteCount,
                        entity.name,
                        this@TheaterRecommendAdapter.mContext.getString(R.string.all_episode_sums_dot, entity.episodeCount),
                        mExoPlayer.playbackParameters.speed)
                }
                updateCollect(entity)
            } else {
                coverUrl = ""
            }

            playerView?.z()
            playerView?.setLoadingStatus(true)
            playerView?.controller?.t0()
            playerView?.coverRootView?.visibility = View.VISIBLE
            playerView?.coverView?.let {
                ImageLoader.getInstance().displayImage(coverUrl, it, coverOptions)
            }
            // Only row 0, and only on its first bind after setData, triggers autoPlayAt(0).
            if (position == 0 && pendingAutoPlay) {
                pendingAutoPlay = false
                autoPlayAt(0)
            }
        }




        /**
         * Hides the float window and removes it with commitAllowingStateLoss, so this also works
         * after the host's state has been saved; the reference is cleared even when there was
         * none.
         */
        fun releaseFragment() {
            floatFragment?.let {
                it.setRootVisible(false)
                fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
            floatFragment = null

        }

        /**
         * Detaches the shared player from this row's view so another row can take it; the player
         * itself keeps its media and is not released here.
         */
        fun unbindPlayer() {
            val ctlView = playerView?.controller
            ctlView?.visibility = View.GONE
            playerView?.controller?.P0()
            toggleLoading(false)
            playerView?.F()
            playerView?.setPlayer(null)
            playerView?.setControllerVisibilityListener1(null)

        }

        /**
         * showEndState true is the error path: the unlock view is cleared, controls are hidden,
         * and a blank episode path shows the error state instead of buffering.
         */
        fun playEntity(position: Int, showEndState: Boolean) {
            val entity = getEntityAt(position)
            if (showEndState) {
                playerView?.controller?.setUnlockView(null)
            }

            // lastPlayDuration becomes the seek target in milliseconds, and is 0 when the entity
            // is missing.
            val playAt = (entity?.lastPlayDuration ?: 0).toLong()
            // When no playable media item is stored for this videoId (none, or one without an
            // episode path), the player keeps whatever item it already had and only seeks.
            var mediaItem = entity?.let { mediaItems[it.videoId] }
            mediaItem?.takeIf { it.localConfiguration != null }?.let {

                mExoPlayer.setMediaItem(it)
            }
            // The seek comes after setMediaItem so that it applies to the new item, and prepare
            // and play follow it.
            mExoPlayer.seekTo(playAt)
            mExoPlayer.prepare()
            mExoPlayer.play()
            // Binding the shared player to this row's view is what moves the picture here from any
            // other row.
            playerView?.setPlayerInRecommend(mExoPlayer)
            if (!showEndState) {
                showBuffering()
            } else {
                hideControls()
            }
            playerView?.z()


            if (showEndState) {
                val episodePath = entity?.firstEpisode?.episodesPath
                if (episodePath.isNullOrBlank()) {
                    showError()
                }
            }

            // 如果有浮窗
            try {
                // Exceptions from the fragment work below are caught and printed, so playback that
                // was started above is left running.
                val info = floatWindowInfo
                val config = AppConfig.getInstance().isFloatWindowDisabled()
                // The float window is removed when it is disabled in config or when there is no
                // info or no items to show.
                if (config || info == null || info.items.isNullOrEmpty()) {
                    releaseFragment()
                } else {
                    // The fragment is created once per holder and then reused; its arguments and
                    // window info are replaced on every play.
                    if (floatFragment == null) floatFragment = FloatWindowFragment()
                    floatFragment?.apply {
                        setArguments(
                            BundleFactory.create(
                                "float_window_info" to info,
                                "type" to 8,
                                "source" to "floatWindow",
                                "pageLocation" to "videoRecommend",
                                "key_pay_source" to PaySource.FLOATING.value
                            )
                        )
                        setWindowInfo(info)
                        setRootVisible(true)
                    }
                    floatFragment?.let {
                        fragmentManager.beginTransaction().replace(R.id.custom_floating_window_layout, it).commitAllowingStateLoss()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Loading shows N0 with the optional text; otherwise t0 is called on the controller.
         */
        fun toggleLoading(isLoading: Boolean, errorText: String? = null) {
            playerView?.controller?.apply {
                if (isLoading) {
                    N0(errorText)
                } else t0()
            }

        }

        fun showError() {
            playerView?.P()
            hideControls()
        }

        fun showBuffering() {
            playerView?.controller?.O0()
        }

        /**
         * Hides the cover, lets touches hide the controller, ends the loading state and hides the
         * controls.
         */
        fun showPlaying() {
            var coverRootView = playerView?.coverRootView
            coverRootView?.visibility = View.GONE
            playerView?.controllerHideOnTouch = true
            playerView?.setLoadingStatus(false)
            hideControls()
        }

        fun hideControls() {
            playerView?.controller?.P0()
        }

        /**
         * Stores the favorite flag as a Boolean tag on the icon, which j() reads to work out the
         * next request, and picks the icon and count to match.
         */
        fun updateCollect(itemData: TheaterRecommendEntity) {
            playerView?.controller?.also {
                val view = it.collectView
                if (view is ImageView) {
                    view.setTag(R.id.tag_0, itemData.favorite == 1)
                    view.setImageResource(
                        if (itemData.favorite == 1) R.drawable.public_icn_collect_80b_48_select
                        else R.drawable.public_icn_collect_80b_48
                    )
                }
                it.setCollectNum(itemData.favoriteCount)
            }
        }
    }

    /**
     * Runs only when totalCount is between 1 and the current size. Example: after setData with one
     * item, totalCount is 1 and size 1, so items[0] is appended and one insert at index 1 is
     * announced, leaving two rows for the same videoId.
     */
    fun duplicateItems() {
        if (items.isNotEmpty() && totalCount in 1..items.size) {
            val size = items.size
            // append copies of the first totalCount items
            var index = 0
            // The sequence yields 0, 1, … up to totalCount - 1; the source indices are all below
            // the original size, so the appended copies never copy each other.
            generateSequence { index++ }.take(totalCount).forEach { items.add(items[it]) }
            notifyItemRangeInserted(size, totalCount)
        }
    }

    /**
     * Uses bindingAdapterPosition rather than the position argument to choose the entity.
     */
    fun bindHolder(holder: RecommendViewHolder, position: Int) {
        holder.apply {
            val currentPos = bindingAdapterPosition
            bindEntity(currentPos, getEntityAt(currentPos))
        }
    }

    fun detachHolder(holder: RecommendViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.unbindPlayer()
    }

    fun attachHolder(holder: RecommendViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (AppConfig.getInstance().isFloatWindowDisabled()) {
            holder.releaseFragment()
        }
    }

    fun bindPayloads(holder: RecommendViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload the default two-argument path runs, which reaches bindHolder for a full
        // bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Every string payload in the batch is handled in order; any other payload type is
            // ignored.
            payloads.forEach { payload ->
                if (payload is String) {
                    AppLogger.logDebug(
                        "log_play_adapter",
                        "----payload---position-->" + holder.bindingAdapterPosition + "----payload--->" + payload
                    )
                    when (payload) {
                        // 更新收藏状态
                        "payload_collect_change" -> {
                            val entity = getEntityAt(holder.bindingAdapterPosition)
                            entity?.let {
                                holder.updateCollect(it)
                            }
                        }
                        "payload_pause_video" -> {
                            holder.unbindPlayer()
                        }
                        // start playing.
                        "payload_play_video" -> {
                            holder.playEntity(holder.bindingAdapterPosition, false)
                        }
                        // start with cover screen.
                        "payload_play_video_bind_data" -> {
                            // Uses the position argument rather than bindingAdapterPosition, then
                            // binds and plays that row.
                            holder.bindEntity(position, getEntityAt(position))
                            holder.playEntity(position, false)
                        }
                        "payload_show_error_view" -> {
                            // Goes through playEntity in its error mode, so the media item is
                            // still loaded and the float window is updated.
                            holder.playEntity(holder.bindingAdapterPosition, true)
                        }

                        "payload_show_error_view_only" -> {
                            holder.showError()
                        }
                        "payload_start_buffer_loading" -> {
                            holder.showBuffering()
                        }

                        "payload_stop_buffer_loading" -> {
                            holder.hideControls()
                        }

                        "payload_start_playing" -> {
                            holder.showPlaying()
                        }

                        "payload_hide_float_window" -> {
                            holder.releaseFragment()
                        }
                    }

                }
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecommendViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_episode_recommend, parent, false)
        return RecommendViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bindHolder(viewHolder as RecommendViewHolder, i)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindPayloads(holder as RecommendViewHolder, position, payloads)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        attachHolder(holder as RecommendViewHolder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        detachHolder(holder as RecommendViewHolder)
    }

    // 数据处理方法
    /**
     * 设置新的数据集
     */
    fun setData(newItems: List<TheaterRecommendEntity>?) {
        // A null list is ignored and leaves the current rows as they are.
        newItems?.let {
            pendingAutoPlay = true
            totalCount = it.size
            items.clear()
            items.addAll(it)
            mediaItems.clear()
            // One MediaItem is stored per videoId, so a repeated videoId keeps only the last
            // entry; the cache key is the path part of the episode URI, and the media id joins
            // videoId and currIndex with a dash.
            items.forEachIndexed { index, item ->
                val uri = item.firstEpisode?.episodesPath?.let { Uri.parse(it).path }
                // 播放队列，播放地址
                mediaItems[item.videoId] = MediaItem.Builder()
                    .setUri(item.firstEpisode?.episodesPath)
                    .setCustomCacheKey(uri)
                    .setMediaId("${item.videoId}-${item.firstEpisode?.currIndex}")
                    .build()
            }
            notifyDataSetChanged()

            // A single item is duplicated so the list holds two rows.
            if (items.size == 1) duplicateItems()
        }
    }

    /**
     * 合并数据库实体
     * @param dbMap 数据库实体，按视频ID索引
     */
    fun mergeDbEntities(dbMap: HashMap<Int, TheaterRecommendEntity>, currentPosition: Int): Boolean {
        // Returns true when at least one row had no match in dbMap and was removed. totalCount is
        // set to the map size before matching.
        totalCount = dbMap.size

        var result = false
        val needUpdateEntities = mutableListOf<TheaterRecommendEntity>()
        // Matched rows are replaced in place and their MediaItem rebuilt without notifying;
        // unmatched rows are gathered for removal.
        items.forEachIndexed { index, item ->
            dbMap[item.videoId]?.let {
                items[index] = it
                // 播放队列，播放地址
                mediaItems[it.videoId] = MediaItem.Builder()
                    .setUri(it.firstEpisode?.episodesPath)
                    .setCustomCacheKey(it.firstEpisode?.episodesPath?.let { path -> Uri.parse(path).path })
                    .setMediaId("${it.videoId}-${it.firstEpisode?.currIndex}")
                    .build()
            } ?: needUpdateEntities.add(item)
        }
        // When every row matched, the neighbors of currentPosition are refreshed and the current
        // row is rebound and played. Example: currentPosition 0 with three rows notifies only row
        // 1.
        if (needUpdateEntities.isEmpty()) {
            if (currentPosition > 0) {
                notifyItemChanged(currentPosition - 1)
            }
            val nextIndex = currentPosition + 1
            if (nextIndex < itemCount) {
                notifyItemChanged(nextIndex)
            }
            autoPlayAt(currentPosition, true)
        } else result = true

        // Rows are removed one by one, so each notifyItemRemoved gets the index at the time of its
        // removal, after earlier removals have shifted the list.
        needUpdateEntities.forEachIndexed { index, entity ->
            val indexOfCurrentEntity = items.indexOf(entity)
            if (indexOfCurrentEntity > -1) {
                items.remove(entity)
                notifyItemRemoved(indexOfCurrentEntity)
            }

        }
        return result
    }

    /**
     * The MediaItem is rebuilt even when no row holds this videoId; every row with a matching
     * videoId, including duplicates, is replaced and refreshed.
     */
    fun updateEntity(entity: TheaterRecommendEntity) {
        // 播放队列，播放地址
        mediaItems[entity.videoId] = MediaItem.Builder()
            .setUri(entity.firstEpisode?.episodesPath)
            .setCustomCacheKey(entity.firstEpisode?.episodesPath?.let { Uri.parse(it).path })
            .setMediaId("${entity.videoId}-${entity.firstEpisode?.currIndex}")
            .build()
        items.forEachIndexed { index, item ->
            if (entity.videoId == item.videoId) {
                items[index] = entity
                notifyItemChanged(index)
            }
        }

    }

    /**
     * Example: favorite 0 with count 10 and collecting gives count 11; favorite 1 with count 11
     * and uncollecting gives 10. Repeating the current state leaves the count unchanged.
     */
    fun updateCollectState(isCollected: Boolean, videoId: Int) {
        if (items.isNotEmpty()) {
            items.forEachIndexed { index, item ->
                if (item.videoId == videoId) {
                    val currentNumber = if (item.favorite == 1) item.favoriteCount else item.favoriteCount + 1
                    item.favorite = if (isCollected) 1 else 0
                    item.favoriteCount = if (isCollected) currentNumber else currentNumber - 1
                    // 同步到数据库
                    BookShelfManager.getInstance().updateRecommend(item)
                }

                // 通知适配器更新收藏状态
                notifyItemChanged(index, "payload_collect_change")
            }
        }
    }

    /**
     * 清空数据
     */
    fun clearAll() {
        // totalCount and pendingAutoPlay are not reset here.
        items.clear()
        mediaItems.clear()
        notifyDataSetChanged()
    }

    /**
     * 获取指定位置的数据项
     */
    fun getEntityAt(position: Int): TheaterRecommendEntity? {
        // Any index out of range, including -1 from an unbound holder, returns null.
        return if (position >= 0 && position < items.size) items[position] else null
    }

    /**
     * 根据视频ID查找数据项
     */
    fun findEntityById(videoId: Int): TheaterRecommendEntity? {
        // Returns the first matching row, which after duplicateItems is the original rather than
        // its copy.
        return items.find { it.videoId == videoId }
    }
}
