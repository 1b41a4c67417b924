/*
 * Feeds a banner of video covers and plays the first episode of the current banner item in one
 * shared ExoPlayer. setData rebuilds the player's playlist from the list and records each item's
 * playlist index in mediaPositions, keyed by video id and episode index. A full bind resets a page
 * to its cover state, and string payloads then move a page between playing and paused. Play
 * attaches the shared player to that page's PlayerView and seeks to the item's index, a later
 * hide-cover payload makes the video visible, and pause detaches it. The mute choice is stored in
 * AppConfig.user().theaterMute and reapplied on each bind and play.
 */
package app.callback

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.user.VideoSection
import app.util.AppLogger
import app.util.DensityUtils
import banner.BannerViewHolder
import banner.BannerUtils
import com.pelnoren.audiobook.widget.RoundConstraintLayout
import com.pelnoren.audiobook.widget.banner.bookDetail.BookCoverAdapter
import com.mayday.readit.R
import image.ImageLoader
import image.ImageOptions
import image.ImageRequestBuilder
import app.image.display.RoundedCornersTransform
import party.analytics.android.sdk.autotrack.Helper
import task.DelayedTask

class HomeTheaterBannerAdapter(private val context: Context, private val player: ExoPlayer) : BookCoverAdapter() {
    private val imageOptions: ImageOptions by lazy {
        ImageRequestBuilder.create()
            .transform(RoundedCornersTransform(DensityUtils.dpToPx(0f)))
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .fallback(R.drawable.cover_bg)
            .cacheInMemory(false)
            .build()
    }

    /**
     * Maps a media id such as "42-1" to that item's index in the player's playlist. setData fills
     * it, and a play payload reads it.
     */
    val mediaPositions = HashMap<String, Int>()
    /**
     * Holds the distinct, non-blank episode URLs in list order; this adapter only writes to it.
     */
    val mediaUrls = mutableListOf<String>()

    override fun bindData(holder: BannerViewHolder?, data: Any?, position: Int, viewType: Int) {
        bindItem(holder, data as VideoSection.VideoItem?, position, viewType)
    }

    override fun getItemLayout(viewType: Int): Int {
        return  R.layout.item_home_theater_form_1_content
    }

    override fun setData(datas: List<*>?) {
        super.setData(datas)

        // A null or empty list still goes to super.setData but keeps the existing playlist and
        // maps.
        if (!datas.isNullOrEmpty()) {
            mediaUrls.clear()
            player.clearMediaItems()
            mediaPositions.clear()
            datas.filterIsInstance<VideoSection.VideoItem>().forEach { item ->
                val episode = item.firstEpisode
                episode?.let {
                    val url = episode.episodesPath
                    val mediaId = "${item.videoId}-${episode.episodesIdx}"
                    // The custom cache key is the URL path, so cached media is matched by path and
                    // ignores any query string.
                    player.addMediaItem(
                        MediaItem.Builder()
                            .setMediaId(mediaId)
                            .setUri(url)
                            .setCustomCacheKey(Uri.parse(url).path)
                            .build()
                    )
                    // The item was just appended, so its index is the item count minus one.
                    // Example: with three items where the second has no firstEpisode, the first
                    // and third get indices 0 and 1. A repeated media id keeps the later index.
                    mediaPositions[mediaId] = player.mediaItemCount - 1
                    if (url.isNotBlank() && !mediaUrls.contains(url)) {
                        mediaUrls.add(url)
                    }
                }
            }
        }
    }

    fun bindItem(holder: BannerViewHolder?, data: VideoSection.VideoItem?, position: Int, viewType: Int) {
        holder?.let {
            val coverView: ImageView? = holder.getView<ImageView>(R.id.iv_cover) as ImageView?
            val nameView: TextView = holder.getView<TextView>(R.id.tv_name) as TextView
            val infoView: TextView? = holder.getView<TextView>(R.id.tv_total_episodes) as TextView?
            val rootView: RoundConstraintLayout = holder.getView<RoundConstraintLayout>(R.id.cl_root) as RoundConstraintLayout
            val voiceView: ImageView = holder.getView<ImageView>(R.id.iv_voice) as ImageView
            val playerView: PlayerView = holder.getView<PlayerView>(R.id.player_view) as PlayerView
            // Every full bind returns the page to its cover state, with the video hidden and the
            // voice button invisible; the play payloads bring them back.
            playerView.visibility = View.GONE
            ImageLoader.getInstance().load(data?.cover, coverView, imageOptions)
            nameView.text = data?.name
            if (infoView != null) {
                infoView.text = infoView.context.getString(R.string.all_episode_sums, data?.episodes ?: 0)
            }
            rootView.setRound(15f)
            voiceView.visibility = View.INVISIBLE
            voiceView.setImageResource(if (AppConfig.user().theaterMute) R.drawable.icon_theater_voice_off else R.drawable.icon_theater_voice_on)
            // All pages share the player, so binding any page reapplies the saved mute setting to
            // it.
            player.volume = if (AppConfig.user().theaterMute) 0f else 1f
            voiceView.setOnClickListener { v ->
                Helper.trackViewOnClick(v)
                // The toggle follows the player's current volume rather than the saved setting,
                // then saves the new choice so later binds and plays use it.
                if (player.volume == 0f) {
                    player.volume = 1f
                    voiceView.setImageResource(R.drawable.icon_theater_voice_on)
                    AppConfig.user().setTheaterMute(false)

                } else {
                    player.volume = 0f
                    voiceView.setImageResource(R.drawable.icon_theater_voice_off)
                    AppConfig.user().setTheaterMute(true)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindPayloads(holder as BannerViewHolder, position, payloads)
    }

    fun bindPayloads(holder: BannerViewHolder, position: Int, payloads: MutableList<Any>) {
        AppLogger.logDebug("log_theater", "position-->$position---payloads--->$payloads")
        // An empty payload list means a full rebind, which goes to the superclass path.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                if (it is String) {
                    val playerView: PlayerView = holder.getView<PlayerView>(R.id.player_view) as PlayerView
                    val voiceView: ImageView = holder.getView<ImageView>(R.id.iv_voice) as ImageView
                    if (it == "payload_play_video") {
                        // The adapter position is passed through BannerUtils.getRealPosition with
                        // the data list size to get the index into getDataList().
                        val item: VideoSection.VideoItem = getDataList().get(BannerUtils.getRealPosition(holder.bindingAdapterPosition, getDataList().size)) as VideoSection.VideoItem
                        // If the shared player is already playing, this page only updates the
                        // voice button. Otherwise the player is attached here and starts the
                        // item's entry from 0 ms. An item with no firstEpisode or no recorded
                        // index gets the player attached but not started.
                        if (!player.isPlaying) {
                            playerView.player = player
                            item.firstEpisode?.let { episodesInfo ->
                                val index = mediaPositions["${item.videoId}-${episodesInfo.episodesIdx}"]
                                if (index != null) {
                                    player.seekTo(index, 0)
                                    player.prepare()
                                    player.play()
                                }
                            }
                        }
                        // The PlayerView stays hidden here; only the hide-cover payload shows it.
                        voiceView.visibility = View.VISIBLE
                        voiceView.setImageResource(if (AppConfig.user().theaterMute) R.drawable.icon_theater_voice_off else R.drawable.icon_theater_voice_on)
                        player.volume = if (AppConfig.user().theaterMute) 0f else 1f
                    } else if (it == "payload_pause_video") {
                        voiceView.visibility = View.INVISIBLE
                        // Pausing detaches the shared player from this view but leaves the player
                        // itself running; pausePlayer pauses it.
                        playerView.visibility = View.GONE
                        playerView.onPause()
                        playerView.player = null
                    } else if (it == "payload_playing_hide_cover") {
                        // Showing the video is deferred through a DelayedTask started with 100
                        // rather than done during the bind.
                        DelayedTask(0) { task, interval, times ->
                            showPlayer(playerView, task, interval, times)
                        }.start(100)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun showPlayer(playerView: PlayerView, task: DelayedTask, interval: Int, times: Array<out Any?>?) {
        if (playerView.visibility != View.VISIBLE) {
            playerView.visibility = View.VISIBLE
        }
    }

    fun pausePlayer() {
        player.pause()
    }
}
