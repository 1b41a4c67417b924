/*
 * Drives a vertical list of video episode pages, and one shared ExoPlayer is handed to whichever
 * page is asked to play. The adapter keeps the episode list, a map of prebuilt MediaItems keyed by
 * episodeIndex, and the current video, whose favorite count and cover feed each page's controls.
 * Callers change the list through the insert, set and update methods. They then trigger work on
 * the pages by notifying items with string payloads, which the payload form of onBindViewHolder
 * routes to PlayerViewHolder methods such as startPlayback, release or showError. Controller
 * events from each page go back to the host through PlaybackCallback.
 */
package com.pelnoren.audiobook.controller.activity.video

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.media3.ui.k_2
import androidx.recyclerview.widget.RecyclerView
import bundle.BundleFactory
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.TheaterRecommendEntity
import com.mayday.readit.R
import app.config.AppConfig
import app.image.display.SimpleBitmapDisplayer
import app.book.ui.FloatWindowFragment
import image.ImageLoader
import image.ImageRequestBuilder
import app.user.PaySource
import task.DelayedTask
import app.util.AppLogger
import app.util.TimeUtils
import app.util.ToastUtils

class EpisodeAdapter(
    val mContext: Context,
    val mExoPlayer: ExoPlayer,
    val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Episodes in display order; list position equals adapter position, and episodeIndex serves as
     * the episode id in every lookup.
     */
    private val episodes = mutableListOf<EpisodeDetailEntity>()
    /**
     * Host listener; every call site uses a safe call, so a null callback drops controller events
     * without error.
     */
    var callback: PlaybackCallback? = null
    /**
     * Prebuilt MediaItems keyed by episodeIndex, not by position, so inserting pages never shifts
     * them; startPlayback reads from here and leaves the player's item unchanged when the key is
     * missing.
     */
    private val mediaItems = HashMap<Int, MediaItem>()
    /**
     * The video the screen belongs to; a page whose video has a positive id different from this
     * one is treated as a recommendation.
     */
    private var currentEpisode:EpisodeVideoEntity?=null
    /**
     * Read at every startPlayback; a null value or empty items hides any float window already
     * shown.
     */
    var floatWindowInfo: FloatWindowInfo? = null
    /**
     * The favorite count to display when the video is collected, set only by setCurrentEpisode
     * with isResetCount; getCollectNum subtracts one for the uncollected state.
     */
    private var pendingIndex:Int = 0

    /**
     * Built once on first use; the cover_bg drawable stands in while loading, for an empty URL and
     * on error, and memory caching is off.
     */
    private val  imageOptions by lazy {
        ImageRequestBuilder.create()
            .displayer(SimpleBitmapDisplayer())
            .loadingImage(R.drawable.cover_bg)
            .emptyImage(R.drawable.cover_bg)
            .errorImage(R.drawable.cover_bg)
            .cacheInMemory(false).build()
    }
    /**
     * Throws NoSuchElementException when the list is empty, so callers need at least one episode.
     */
    val lastEpisode:EpisodeDetailEntity
        get() {
            return  episodes.last()
        }

    /**
     * Keeps the list ascending by episodeIndex, if it already is, by inserting before the first
     * entry with a larger index. With indices 1, 3, 5, inserting 4 finds position 2 and gives 1,
     * 3, 4, 5; inserting 7 finds none and appends. An index already present is dropped by
     * insertEpisode.
     */
    fun insertSorted(entity: EpisodeDetailEntity) {
        val  predicate:(item:EpisodeDetailEntity)-> Boolean = {
                item->  item.episodeIndex > entity.episodeIndex
        }
        val index = episodes.indexOfFirst(predicate)
        if(index ==-1){
            insertEpisode(entity)
        }else{
            insertEpisode(entity,index)
        }
    }
    /**
     * Turns a recommendation into a page appended at the end; its video carries the recommended
     * video id, so bind treats it as a recommendation whenever that id differs from the current
     * video. Without a firstEpisode the page keeps its default episode fields and has no path.
     */
    fun addRecommend(entity: TheaterRecommendEntity){
        val episodeDetailEntity = EpisodeDetailEntity()
        val episodeVideoEntity = EpisodeVideoEntity()
        episodeVideoEntity.videoId = entity.videoId
        episodeVideoEntity.name = entity.name
        episodeVideoEntity.finished = entity.finished
        episodeVideoEntity.favorite = entity.favorite
        episodeVideoEntity.favoriteCount = entity.favoriteCount
        episodeVideoEntity.cover = entity.cover
        episodeVideoEntity.episodeCount = entity.episodeCount
        episodeVideoEntity.updateTime = entity.updateTime
        episodeVideoEntity.lastPlayDuration = entity.lastPlayDuration
        episodeDetailEntity.lastPlayDuration = entity.lastPlayDuration
        episodeDetailEntity.video = episodeVideoEntity
        entity.firstEpisode?.let {
            episodeDetailEntity.episodeIndex = it.currIndex
            episodeDetailEntity.episodePath = it.episodesPath
            // Marked unlocked so that startPlayback may prepare and play it.
            episodeDetailEntity.unlockStatus = 1
            episodeDetailEntity.currentIndex = it.currIndex2
        }

        // Unlike insertEpisode, this adds no prefetch and registers no MediaItem for the page.
        episodes.add(episodeDetailEntity)
        notifyItemInserted(episodes.size-1)

    }

    /**
     * True when the last page's video id differs from the current video, as after a recommendation
     * is appended; false when the last page has no video. Throws on an empty list, like
     * lastEpisode.
     */
    fun hasEpisodeChanged(): Boolean {
        val lastEpisode = episodes.last()
         return  if (lastEpisode.video != null){
             lastEpisode.video?.videoId != currentEpisode?.videoId
         }else false
    }

    /**
     * Merges fresh data, such as a newly signed path, into the page with the same episodeIndex; no
     * page changes when none matches, though the current video is still set first. For the page
     * being played, the MediaItem is rebuilt and then either swapped into the running player or
     * the whole page is told to play again.
     */
    fun updateEpisode(entity: EpisodeDetailEntity, isCurrentItem: Boolean, isRefresh: Boolean) {
        setCurrentEpisode(entity.video)
        val index = episodes.indexOfFirst { it.episodeIndex == entity.episodeIndex }
        if (index > -1) {
            val oldEntity = episodes[index]
            val mediaItem = MediaItem.Builder()
                .setUri(entity.episodePath)
                .setCustomCacheKey(Uri.parse(entity.episodePath).path)
                .setMediaId(entity.episodeIndex.toString())
                .build()
            AppLogger.logDebug("log_play_1", "isCurrentItem-->${isCurrentItem}---isRefresh-->${isRefresh}")
            if (isCurrentItem) {
                AppLogger.logDebug("log_play_1", "oldListEntity-->${oldEntity}")
                VideoActivityInit.getDownloadTask(entity.episodePath)?.cancel()
                AppLogger.logDebug("log_play_1",
                    "isCached-->${VideoActivityInit.isCached(Uri.parse(entity.episodePath).path)}")
                // Stored before anything reads it, so both startPlayback and the delayed swap use
                // the new path.
                mediaItems[entity.episodeIndex] = mediaItem
                val oldPath = oldEntity.episodePath
                // An old path that is not a refresh means the page may already be playing the old
                // URL, so the item is swapped in place rather than restarting the page.
                if (!oldPath.isNullOrBlank() && !isRefresh) {
                    // Expires 参数距当前不足40秒或无法解析时需要替换
                    var isNeedReplaceMediaItem = false
                    // Expires is compared with server time in seconds: Expires 1000 against server
                    // time 970 leaves 30 seconds, under 40, so the item is replaced; 1050 leaves
                    // 50 and the old item stays. A missing parameter keeps the old item.
                    val expires = Uri.parse(oldPath).getQueryParameter("Expires")
                    if (expires != null) {
                        isNeedReplaceMediaItem = try {
                            expires.toLong() - TimeUtils.getServerTimeSeconds() < 40L
                        } catch (e: Exception) {
                            true
                        }
                    }
                    AppLogger.logDebug("log_play_1", "isNeedReplaceMediaItem-->${isNeedReplaceMediaItem}")
                    if (isNeedReplaceMediaItem) {
                        // The episodeIndex and MediaItem are passed as task arguments and arrive
                        // as the array onPlaybackReplaced reads. The wait is 1500 ms when the new
                        // path is already cached and 50 ms otherwise.
                        DelayedTask(0, { _, _, args -> onPlaybackReplaced(args) }, entity.episodeIndex, mediaItem)
                            .schedule(if (VideoActivityInit.isCached(Uri.parse(entity.episodePath).path)) 1500L else 50L)
                    }
                    // Copied right after scheduling, so the stored path is already the new one
                    // when the task fires.
                    oldEntity.copyFrom(entity)
                } else {
                    oldEntity.copyFrom(entity)
                    // A new or refreshed path replays the whole page through the play payload
                    // after 50 ms, at the position found above.
                    DelayedTask(0, { _, _, _ -> onItemPlayStarted(index) }).schedule(50L)
                }
            } else {
                // Pages not being played only take the new data; their MediaItem is left as it
                // was.
                oldEntity.copyFrom(entity)
            }
        }
    }

    /**
     * Replaces everything; null leaves the adapter untouched, while an empty list clears the
     * pages, the player's items and the map.
     */
    fun setEpisodes(newEpisodes: List<EpisodeDetailEntity>?) {
        newEpisodes?.let {
            episodes.clear()
            episodes.addAll(it)
            mExoPlayer.clearMediaItems()
            mediaItems.clear()
            for ((index,episode) in episodes.withIndex()) {

                val mediaItem = MediaItem.Builder()
                    .setUri(episode.episodePath)
                    .setCustomCacheKey(Uri.parse(episode.episodePath).path)
                    .setMediaId(episode.episodeIndex.toString())
                    .build()
                mExoPlayer.setMediaItem(mediaItem)
                mediaItems.put(episode.episodeIndex, mediaItem)
          }
            notifyDataSetChanged()
        }
    }

    /**
     * With isResetCount false, a different video by equals refreshes every page's collect icon,
     * and the same video changes nothing visible. With isResetCount true, only pendingIndex is
     * reset and no collect view is refreshed. Example: favoriteCount 10, not favorited, gives
     * pendingIndex 11, so collecting shows 11 and uncollecting 10; favorited with 10 gives 10 and
     * 9. Null leaves all state as it is.
     */
    fun setCurrentEpisode(episode: EpisodeVideoEntity?,isResetCount:Boolean = false) {
        episode?.let {
            var isChanged = false
           if(!isResetCount){
               isChanged = it != currentEpisode
           }else {
                pendingIndex = if(it.favorite == 1) it.favoriteCount else it.favoriteCount+1
           }

            currentEpisode = it

            if (isChanged){
                updateCollectState(it.favorite == 1)
            }

        }
    }

    /**
     * Runs after 50 ms; an unknown id gives position -1, which getEpisode turns into null, and a
     * page without a path is not notified.
     */
    fun schedulePlay(episodeId: Int) {
            DelayedTask(0, { _, _, _ ->
                val position = indexOfId(episodeId)
                val episodeById = getEpisode(position)
                if (episodeById != null && !episodeById.episodePath.isNullOrBlank()) {
                    notifyItemChanged(position, "payload_play_video")
                }
            }).schedule(50L)
    }

    /**
     * Drops every page but the last and restarts playback from it at position 0; the list must not
     * be empty. With four pages removeCount is 3 and the loop removes the head three times.
     */
    fun keepOnlyLastEpisode() {
        val removeCount = episodes.size - 1
        // The range is computed once, so shrinking the list inside the loop does not shorten it.
        for (i in 0 until episodes.size - 1) {
            episodes.removeAt(0)
        }
        notifyItemRangeRemoved(0, removeCount)
        // All other items are discarded, so the map holds only the surviving page.
        mediaItems.clear()
        val lastEpisode = this.lastEpisode
        // Resets pendingIndex from the remaining page's video counts.
        setCurrentEpisode(lastEpisode.video, true)
        mediaItems[lastEpisode.episodeIndex] = MediaItem.Builder()
            .setUri(lastEpisode.episodePath)
            .setCustomCacheKey(Uri.parse(lastEpisode.episodePath).path)
            .setMediaId(lastEpisode.episodeIndex.toString())
            .build()
        // The surviving page now sits at position 0, so the play payload targets it there.
        notifyItemChanged(0, "payload_play_video")
    }

    override fun getItemCount(): Int = episodes.size

    /**
     * Ignores an entity whose episodeIndex is already listed, so repeated loads of one episode add
     * no duplicate. An out-of-range index is clamped: -2 becomes 0, and 10 on a three-page list
     * becomes 3. A non-blank path is prefetched, and a MediaItem is registered even when the path
     * is blank.
     */
    fun insertEpisode(entity: EpisodeDetailEntity, index: Int = episodes.size) {
        if (episodes.any { entity.episodeIndex == it.episodeIndex }) {
            return
        }
        val insertIndex = when {
            index < 0 -> 0
            index > episodes.size -> episodes.size
            else -> index
        }

        episodes.add(insertIndex, entity)


        if (!entity.episodePath.isNullOrBlank()) {
            VideoActivityInit.prefetch(entity.episodePath!!)
        }

        mediaItems[entity.episodeIndex] = MediaItem.Builder()
            .setUri(entity.episodePath)
            .setCustomCacheKey(Uri.parse(entity.episodePath).path)
            .setMediaId(entity.episodeIndex.toString())
            .build()
        notifyItemInserted(insertIndex)

    }
    /**
     * Inserts right after the page with episodeId; when that id is absent, nothing is inserted.
     */
    fun insertAfterId(entity: EpisodeDetailEntity,episodeId:Int){
        val index = episodes.indexOfFirst { episodeId == it.episodeIndex }
        if (index>-1) {
            insertEpisode(entity,index+1)
        }
    }
    /**
     * Inserts at the position of the page with episodeId, pushing that page down; an absent id
     * inserts nothing.
     */
    fun insertBeforeId(entity: EpisodeDetailEntity,episodeId:Int){
        val  index = episodes.indexOfFirst { episodeId == it.episodeIndex }
        if (index>-1) {
            insertEpisode(entity,index)
        }
    }


    /**
     * Writes the new state onto the current video and refreshes every page, because each page
     * shows the same video's collect state; an empty list changes nothing, not even the flag.
     */
    fun updateCollectState(isCollect:Boolean){
        if(!episodes.isNullOrEmpty()){
            currentEpisode?.favorite = if(isCollect) 1 else 0
            notifyItemRangeChanged(0,episodes.size,"payload_collect_change")
        }
    }
    /**
     * Full bind, reached directly or through super from the payload overload when no payload is
     * given.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val playerViewHolder = holder as PlayerViewHolder
        // Uses the holder's current adapter position rather than the position argument.
        val pos = playerViewHolder.bindingAdapterPosition
        val entity = getEpisode(pos)
        playerViewHolder.bind(pos, entity)

    }

    /**
     * Every page that leaves the window runs release, which sets its PlayerView's player to null.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as PlayerViewHolder).release()
    }

    /**
     * Tells every page to redraw its speed from the player's current playback parameters.
     */
    fun notifySpeedChanged(){
        if(!episodes.isNullOrEmpty()){
            notifyItemRangeChanged(0,episodes.size,"payload_change_speed")
        }
    }

    /**
     * Payloads can arrive merged, so each string is handled in turn; non-string and unknown
     * payloads are ignored. With no payloads the call falls through to the full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val playerViewHolder = holder as PlayerViewHolder

        if(payloads.isNullOrEmpty()){
            super.onBindViewHolder(holder, position, payloads)
        }
       for(payload in payloads){
           if(payload is String) {
               AppLogger.logDebug("log_play_adapter", "----payload---position-->${holder.bindingAdapterPosition}" +
                       "----payload--->${payload}")
               if (payload == "payload_collect_change") {
                   playerViewHolder.updateCollectView(currentEpisode)
               } else if (payload == "payload_start_playing") {
                   playerViewHolder.showStartPlaying()
               } else if (payload == "payload_pause_video") {
                   playerViewHolder.release()
               } else if (payload == "payload_play_video") {
                   // The episode id comes from the holder's current position, and startPlayback
                   // looks up the MediaItem under that id.
                   playerViewHolder.startPlayback(
                       getEpisodeIdAt(holder.bindingAdapterPosition),
                       holder.bindingAdapterPosition, false
                   )
               } else if (payload == "payload_judge_unlock_state") {
                   playerViewHolder.updateUnlockView(getEpisode(holder.bindingAdapterPosition))
               } else if (payload == "payload_show_error_view") {
                   // Same route as play but with isError true: nothing is prepared or played, and
                   // the error view appears only when the page has no path.
                   playerViewHolder.startPlayback(
                       getEpisodeIdAt(holder.bindingAdapterPosition),
                       holder.bindingAdapterPosition, true
                   )
               } else if (payload == "payload_show_error_view_only") {
                   playerViewHolder.showError()
               } else if (payload == "payload_change_speed") {
                   playerViewHolder.refreshSpeed()
               }else if (payload == "payload_start_buffer_loading"){
                   playerViewHolder.showBuffering()
               }else if (payload == "payload_stop_buffer_loading"){
                   playerViewHolder.hideLoading()
               }
           }
       }
    }

    /**
     * Every page uses the same layout and view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_episode_player, parent, false)
        return PlayerViewHolder(view)
    }

    /**
     * One page: wraps the item's PlayerView and a float window fragment that is created at most
     * once per holder and reused across startPlayback calls.
     */
    inner class PlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var playerView: PlayerView? = null
        private var floatWindowFragment: FloatWindowFragment? = null


        init {
            playerView = itemView.findViewById(R.id.player_view)

            playerView?.let {
                // Controller enabled, with a 3000 ms auto-hide timeout.
                it.setUseController(true)
                it.setControllerShowTimeoutMs(3000)

                // Each override forwards one controller event to callback; d and i are left empty.
                it.setPlayerControlListener(object : k_2 {
                    override fun b() {
                        callback?.onPlayClicked()
                    }

                    override fun c(isFull: Boolean) {
                        callback?.onFullscreenChanged(isFull)
                    }

                    override fun d(isVertical: Boolean) {
                    }

                    override fun e() {
                        callback?.onEpisodeListClicked()
                    }

                    override fun f(speed: Float) {
                        callback?.onSpeedChanged(speed)
                        // Shows the new speed with an X suffix; for example, 1.5 becomes 1.5X.
                        ToastUtils.showText(mContext.getString(R.string.player_change_speed_tip,"$speed"+"X"))
                    }

                    override fun g() {
                        // Reads the episode that bind stored on the item view; if that tag is not
                        // an episode, nothing is sent.
                        val episode = itemView.getTag(R.id.tag_0)
                        if(episode is EpisodeDetailEntity ){
                            callback?.onEpisodeClicked(episode)
                        }
                    }

                    override fun h() {
                        callback?.onExitClicked()
                    }

                    override fun i(currentTime: Long, totalTime: Long) {
                    }

                    override fun j(view: View, tv_numbers: TextView?) {
                        if(view is ImageView){
                            // The icon's Boolean tag, set by updateCollectView, holds the current
                            // collect state, and the opposite is requested; a missing tag counts
                            // as not collected.
                            val isTagCollect = view.getTag(R.id.tag_0).takeIf { it is Boolean } as Boolean? ?: false
                            callback?.onCollectClicked(!isTagCollect)
                        }

                    }
                })


            }
        }

        /**
         * Sets up a page for its episode: controller text, collect view, unlock label and cover. A
         * recommendation page shows its own video and cover and never starts playing here. An own
         * page starts playback only when firstEnterPlay is 1, which is then set to -1, so later
         * rebinds only hide the cover.
         */
        fun bind(position:Int, episode: EpisodeDetailEntity?) {

            itemView.setTag(R.id.tag_0, episode)

            // Elvis binds tighter than the comparison, so this reads as (videoId or 0) > 0 and an
            // id different from the current video's; a page with no video is never a
            // recommendation.
            val isRecommend = episode?.video?.videoId  ?:0 >0 && episode?.video?.videoId !=currentEpisode?.videoId
            val episodeVideoEntity = if (isRecommend) episode?.video else currentEpisode
            // Starts from the current video's cover and is replaced below by the chosen video's
            // cover.
            var coverUrl: String? = currentEpisode?.cover ?: ""
            episodeVideoEntity?.let {
                coverUrl = it.cover
                // A recommendation shows its raw favoriteCount; an own page shows getCollectNum,
                // which follows pendingIndex.
                playerView?.let { pv ->
                    pv.getController()?.K0(
                        mContext.getString(R.string.current_episode_index,episode?.currentIndex ?:0),
                        if(isRecommend) {it.favoriteCount} else getCollectNum(it.favorite == 1),
                        it.name,
                        mContext.getString(R.string.all_episode_sums_dot,it.episodeCount),
                        mExoPlayer.playbackParameters.speed
                    )
                }

                // isRecommend true makes the count the raw favoriteCount instead of the
                // pendingIndex-based one.
                updateCollectView(it,isRecommend)

            }


            playerView?.z()
            updateUnlockView(episode)
            playerView?.setLoadingStatus(true)

            AppLogger.logDebug("log_play","--------------position-->${position}")
            if(isRecommend){
                playerView?.getCoverView()?.let {

                    ImageLoader.getInstance().display(coverUrl,it,imageOptions)
                }
                playerView?.getCoverRootView()?.setVisibility(View.VISIBLE)
            }else{
                 // Clearing the flag to -1 after starting means a rebind from scrolling does not
                 // start or seek again.
                 if(episode?.firstEnterPlay == 1){
                     startPlayback(episode.episodeIndex,position,false)
                     playerView?.getCoverView()?.let {

                         ImageLoader.getInstance().display(coverUrl,it,imageOptions)
                     }
                     playerView?.getCoverRootView()?.setVisibility(View.VISIBLE)
                     episode.firstEnterPlay = -1
                 }else{
                     playerView?.getCoverRootView()?.setVisibility(View.GONE)
                 }
            }

        }
        fun refreshSpeed(){
            playerView?.getController()?.v0(mExoPlayer.playbackParameters.speed )
        }
        /**
         * Collected shows pendingIndex as it is, uncollected shows one less.
         */
        fun getCollectNum(isCollect:Boolean):Int{
           return if(isCollect) pendingIndex else pendingIndex-1
        }
        /**
         * A locked page (unlockStatus other than 1) gets the unlock-to-watch label and loading
         * off; an unlocked page gets an empty label. Null does nothing.
         */
        fun updateUnlockView(episode: EpisodeDetailEntity?){
            episode?.let {
                val unLoackText = if(it.unlockStatus != 1){
                     playerView?.setLoadingStatus(false)
                     mContext.getString(R.string.player_unlock_to_watch)
                }else ""

                playerView?.getController()?.setUnlockView(unLoackText)
            }

        }
        /**
         * Runs on detach and for the pause payload; it hides the controller, sets the view's
         * player to null and removes the visibility listener, so a recycled view no longer reports
         * to callback.
         */
        fun release(){
            playerView?.getController()?.setVisibility(View.GONE)
            playerView?.getController()?.P0()
            playerView?.F()
            playerView?.setPlayer(null)
            playerView?.setControllerVisibilityListener1(null)
        }
        /**
         * Plays the episode stored under episodeId on the shared player. If no MediaItem is
         * stored, the player keeps whatever item it had. The player is prepared and started only
         * when isError is false and the page is unlocked.
         */
        fun startPlayback(episodeId:Int,position: Int,isError:Boolean){
            val entity = getEpisode(position)

            val isRecommend = entity?.video?.videoId  ?:0 >0 && entity?.video?.videoId !=currentEpisode?.videoId
            if(isError) playerView?.getController()?.setUnlockView(null)
            else updateUnlockView(entity)

            AppLogger.logDebug("log_play_adapter","isError---->${isError}" +
                     "----isUnlock---->${entity?.unlockStatus !=1}----isFirstEnterPlayActivity---->${entity?.firstEnterPlay == 1}")
           val mediaItem =  mediaItems[episodeId]
            if (mediaItem!= null) {
                mExoPlayer.setMediaItem(mediaItem)
                if (!isError) {
                    entity?.let {
                        if(it.unlockStatus == 1) {
                            mExoPlayer.prepare()
                            // Resumes from lastPlayDuration only on first entry, only when it is
                            // positive, and only when the page is not the video's finalEpisodeIdx
                            // or has no video; otherwise playback starts at the item's beginning.
                            if (it.firstEnterPlay == 1 && it.lastPlayDuration > 0 && (it.video ==null || it.episodeIndex != it.video!!.finalEpisodeIdx))
                                mExoPlayer.seekTo(entity.lastPlayDuration.toLong())
                            mExoPlayer.play()
                        }
                    }
                }

            }

            // The second argument is true for error or locked pages, and the third for first-entry
            // or recommendation pages.
            playerView?.J(
                mExoPlayer,
                isError || entity?.unlockStatus != 1,
                entity?.firstEnterPlay == 1 ||isRecommend
            )
            // Error and locked pages hide loading because nothing was prepared; an unlocked page
            // calls showBuffering, and showStartPlaying later calls hideLoading.
            if (isError || entity?.unlockStatus != 1) {
                hideLoading()
            } else {
                showBuffering()
            }
            // A locked page shows the current video's cover over the player.
            if (!isError && entity?.unlockStatus != 1) {
                playerView?.getCoverView()?.let {

                    ImageLoader.getInstance().display(currentEpisode?.cover,it,imageOptions)
                }
                playerView?.getCoverRootView()?.setVisibility(View.VISIBLE)
            }

            // Set anew on each call, so only the latest listener reports; visibility 0, which is
            // View.VISIBLE, maps to true.
            playerView?.setControllerVisibilityListener1 { visibility ->
                callback?.onVisibilityChanged(visibility == 0)
            }

            playerView?.z()

            // An error on a page with a path leaves the error view hidden; only a blank path shows
            // it.
            if (isError) {
                 if (entity?.episodePath.isNullOrBlank()) {
                    showError()
                 }
            }

            // The float window is shown only when AppConfig does not disable it and
            // floatWindowInfo has items. Its arguments are rebuilt on each call.
            // commitAllowingStateLoss lets the replace run even after the host has saved its
            // state. Any exception is printed and ignored, so the playback setup above stands.
            try {
                val floatWindowInfo = floatWindowInfo
                if (!AppConfig.getInstance().isFloatWindowDisabled() &&floatWindowInfo!= null && !floatWindowInfo.items.isNullOrEmpty()) {
                    if (floatWindowFragment == null) {
                        floatWindowFragment = FloatWindowFragment()
                    }
                    val fragment = floatWindowFragment
                    // key_pay_source_id is "videoId,episodeId", using the page's video id when it
                    // is positive and otherwise the current video's: page id 0, current 42 and
                    // episode 7 give "42,7".
                    fragment?.setArguments(BundleFactory.create(
                            "float_window_info" to this@EpisodeAdapter.floatWindowInfo,
                        "type" to 9,
                        "source" to "floatWindow",
                        "pageLocation" to "videoPlay",
                        "key_pay_source" to PaySource.VIDEO.value,
                        "key_pay_source_id" to "${entity?.video?.videoId?.takeIf { it > 0 } ?: currentEpisode?.videoId},$episodeId"
                        )
                    )
                    fragment?.setWindowInfo(floatWindowInfo)
                    fragment?.setRootVisible(true)
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.custom_floating_window_layout, fragment!!)
                    transaction.commitAllowingStateLoss()
                } else {
                    floatWindowFragment?.setRootVisible(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        fun showError() {
            playerView?.P()
            hideLoading()
        }

        fun showBuffering() {
            playerView?.getController()?.O0()
        }
        /**
         * Once playback has begun, hides the cover and loading and lets touches hide the
         * controller.
         */
        fun showStartPlaying(){
            playerView?.getCoverRootView()?.setVisibility(View.GONE)
            playerView?.setControllerHideOnTouch(true)
            playerView?.setLoadingStatus(false)
            hideLoading()
        }
        fun hideLoading(){
            playerView?.getController()?.P0()
        }

        /**
         * Tags the icon with the Boolean collect state that the j listener reads back. With
         * isOnlyResetCollect the count is the raw favoriteCount; otherwise it is getCollectNum.
         */
        fun updateCollectView(episode: EpisodeVideoEntity?,isOnlyResetCollect:Boolean = false){
            episode?.let {
                playerView?.getController()?.let { controller->
                    val collectView = controller.getCollectView()

                    if(collectView!= null && collectView is ImageView){
                        collectView.setTag(R.id.tag_0,it.favorite ==1)
                        collectView.setImageResource(if(it.favorite ==1) R.drawable.public_icn_collect_80b_48_select
                                                    else R.drawable.public_icn_collect_80b_48)
                    }

                    controller.setCollectNum(if (isOnlyResetCollect) it.favoriteCount else getCollectNum(it.favorite == 1))
                }
            }
        }

    }

    /**
     * Returns null outside 0 until size, the same bounds rule as getEpisode.
     */
    fun getEpisodeAtPosition(position: Int): EpisodeDetailEntity? {
        return if (position >= 0 && position < episodes.size) {
            episodes[position]
        } else {
            null
        }
    }

    /**
     * First page whose episodeIndex matches, or null.
     */
    fun  findById(episodeId: Int):EpisodeDetailEntity?{
        val index = episodes.indexOfFirst {
            episodeId == it.episodeIndex
        }
        return if (index > -1){
            episodes[index]
        }else null
    }
    /**
     * -1 when absent; schedulePlay relies on getEpisode turning -1 into null.
     */
    fun indexOfId(episodeId: Int):Int{
        val index = episodes.indexOfFirst {
            episodeId == it.episodeIndex
        }
        return index
    }

    /**
     * -1 for positions outside the list.
     */
    fun getEpisodeIdAt(position: Int):Int{
        return  getEpisodeAtPosition(position)?.episodeIndex ?: -1
    }

    /**
     * Implemented by the host and set on callback; the holders' controller listener and visibility
     * listener call it.
     */
    interface PlaybackCallback {
        fun onPlayClicked()
        fun onSpeedChanged(speed: Float)
        fun onFullscreenChanged(isFullscreen: Boolean)
        fun onCollectClicked(isCollect:Boolean)
        fun onEpisodeClicked(episode: EpisodeDetailEntity)
        fun onVisibilityChanged(visible: Boolean)
        fun onEpisodeListClicked()
        fun onExitClicked()
    }

    private fun getEpisode(position: Int): EpisodeDetailEntity? {
        return  if (position>=0 && position<episodes.size ) episodes[position] else null
    }

    /**
     * Scheduled 50 ms after updateEpisode with the index found at that time; it replays that page
     * through the play payload.
     */
    private var onItemPlayStarted = { position: Int ->
        notifyItemChanged(position,"payload_play_video")
    }
    /**
     * Receives [episodeId, mediaItem] from the task in updateEpisode; fewer than two elements or
     * wrong types do nothing. The swap happens only when the player's current mediaId equals the
     * id as a string, which matches how every MediaItem here takes its media id from episodeIndex.
     * The position is saved, the item replaced at the current index, and playback resumes from the
     * saved position.
     */
    private var onPlaybackReplaced = { any: Array<out Any?> ->
        if (any.size >1){
            val episodeId = any[0]
            val mediaItem = any[1]
            if (episodeId is Int && mediaItem is MediaItem){
                AppLogger.logDebug("log_play_1","episodeId-->${episodeId}--->${mediaItem}")
                val currentItem = mExoPlayer.currentMediaItem

                if (currentItem?.mediaId == episodeId.toString()) {
                    val currentPosition = mExoPlayer.getCurrentPosition()
                    mExoPlayer.replaceMediaItem(mExoPlayer.currentMediaItemIndex, mediaItem)

                    mExoPlayer.seekTo(currentPosition)
                    mExoPlayer.prepare()
                    mExoPlayer.play()
                }
            }

        }
    }


}
