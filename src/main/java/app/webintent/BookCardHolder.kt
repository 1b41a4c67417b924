/*
 * Drives a dismissible card on an existing view that shows one recently viewed item, either a
 * novel chapter or a video episode. bind stores the item, fills the cover, name and progress text,
 * toggles the video or read controls and reports a show event. A tap on the card hides it and
 * opens the reader or fetches the episode, while a tap on the close button only hides it. Every
 * report goes through reportBrowse, which reads the item last passed to bind, so nothing is
 * reported before the first bind.
 */
package app.webintent

import android.view.View
import android.widget.ImageView
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import app.user.ContentInfo
import app.user.EventReporter
import app.user.VideoApi
import com.pelnoren.audiobook.widget.PaddingImageView
import com.pelnoren.audiobook.widget.textview.TextViewSfPro
import app.util.DensityUtils
import resource.ResourceUtils
import image.ImageLoader
import com.mayday.readit.R
import org.json.JSONException
import org.json.JSONObject
import listener.ClickListener
import app.image.display.RoundedCornersTransform
import image.ImageRequestBuilder

class BookCardHolder(
    val rootView: View,
) {

    private var currentData: ContentInfo? = null

    /**
     * Shared by the card and its close button, which are told apart by view id. Items that are not
     * playable are hidden with no navigation and no event, since reportBrowse also skips them.
     */
    private val clickListener = object : ClickListener() {
        override fun onClicked(view: View?) {
            if (view?.id != R.id.iv_close) {
                hideCard(true)
                currentData?.let {
                    if (it.isPlayable() && !it.hasVideo()) {
                        ReadActivity.startReadActivity(
                            rootView.context,
                            it.novelId,
                            it.chapterId,
                            it.chapterPager,
                            "bookshelf"
                        )
                    } else if (it.isPlayable() && it.hasVideo()) {
                        // Video items are not opened directly: the episode details are fetched
                        // first, and HistoryCallback then opens the player or handles the error.
                        VideoApi().fetchEpisode(
                            rootView.context,
                            it.videoId, it.episodeId,
                            "history",
                            null, true,
                            HistoryCallback(this@BookCardHolder, it)
                        )
                    }
                }
                // Reported after hideCard(true), so a click yields only this one event and not an
                // autoClose as well.
                reportBrowse("click")
            } else {
                hideCard(true)
                reportBrowse("close")
            }
        }
    }

    /**
     * Built on first use because it needs the root view's context for the placeholder drawable,
     * which is used while loading, for an empty path and on failure; memory caching is off.
     */
    private val imageOptions by lazy {
        ImageRequestBuilder.create()
            .displayer(RoundedCornersTransform(DensityUtils.dp2px(5f)))
            .showImageOnLoading(ResourceUtils.getDrawable(rootView.context, R.drawable.cover_bg))
            .showImageForEmptyUri(ResourceUtils.getDrawable(rootView.context, R.drawable.cover_bg))
            .showImageOnFail(ResourceUtils.getDrawable(rootView.context, R.drawable.cover_bg))
            .cacheInMemory(false)
            .build()
    }

    private var coverImage: ImageView? = rootView.findViewById(R.id.iv_cover)

    private var videoPlayIcon: ImageView? = rootView.findViewById(R.id.iv_icon_video_play)

    private var videoPlayButton: PaddingImageView? = rootView.findViewById(R.id.iv_video_play)

    private var readButton: TextViewSfPro? = rootView.findViewById(R.id.tv_to_read)

    private var nameText: TextViewSfPro? = rootView.findViewById(R.id.tv_name)

    private var progressText: TextViewSfPro? = rootView.findViewById(R.id.tv_read_progress)

    private var closeButton: PaddingImageView? = rootView.findViewById(R.id.iv_close)

    init {
        closeButton?.setOnClickListener(clickListener)
        rootView.setOnClickListener(clickListener)
    }

    /**
     * Sends a browseHistoryCounter event for the bound item, tagged as video or novel with the
     * matching id and episode or chapter index; nothing is sent when no item is bound or the item
     * is not playable.
     */
    fun reportBrowse(operate: String) {
        currentData?.let { data ->
            if (data.isPlayable()) {
                val dataJson = JSONObject()
                try {
                    dataJson.put("operate", operate)
                    dataJson.put(
                        "resource",
                        if (data.hasVideo()) "video" else "novel"
                    )
                    dataJson.put(
                        "resourceId",
                        if (data.hasVideo()) data.videoId else data.novelId
                    )
                    dataJson.put(
                        "resourceIdx",
                        if (data.hasVideo()) data.episodeId else data.chapterId
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                EventReporter.getInstance().reportEvent2("browseHistoryCounter", dataJson)
            }
        }
    }

    /**
     * Acts only on a visible card, so repeated calls do not report twice; byUser true skips the
     * autoClose event because the click handler reports its own click or close event.
     */
    fun hideCard(byUser: Boolean) {
        if (rootView.visibility == View.VISIBLE) {
            rootView.visibility = View.GONE
            if (!byUser) {
                reportBrowse("autoClose")
            }
        }
    }

    fun bind(data: ContentInfo) {
        currentData = data
        nameText?.text = data.name
        ImageLoader.getInstance().displayImage(data.coverPath, coverImage, imageOptions)
        if (data.hasVideo()) {
            videoPlayIcon?.visibility = View.VISIBLE
            videoPlayButton?.visibility = View.VISIBLE
            readButton?.visibility = View.GONE
            progressText?.text =
                rootView.context.getString(R.string.video_watch_to, data.episodeNum)
        } else {
            videoPlayIcon?.visibility = View.GONE
            videoPlayButton?.visibility = View.GONE
            readButton?.visibility = View.VISIBLE
            progressText?.text =
                rootView.context.getString(R.string.record_panel_read_to, data.chapterName)
        }
        reportBrowse("show")
    }
}
