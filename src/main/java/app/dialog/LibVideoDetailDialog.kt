/*
 * Shows a bottom-anchored detail card for one favorited video series with its cover, title, watch
 * progress and favorite date. Unlike the book card, the entity travels through the fragment
 * arguments under the key episode_detail: create writes it and onViewCreated reads it back before
 * binding views. Both actionable taps are delegated to the host through EpisodeListener, and any
 * other tap on the root dismisses.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import bundle.BundleFactory
import app.dialog2.BaseDialogFragment
import image.ImageLoader
import image.ImageOptions
import image.ImageRequestBuilder
import app.image.display.RoundedCornersTransform
import listener.ClickListener
import resource.ResourceUtils
import app.util.DensityUtils
import app.util.ParcelableCompat
import app.util.TimeUtils
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.mayday.readit.R
import kotlin.math.max

class LibVideoDetailDialog : BaseDialogFragment() {
    companion object {
        /**
         * The activity is forwarded only when non-null; the entity is packed into a Bundle, so the
         * read in onViewCreated must use the same key and class.
         */
        fun create(activity: FragmentActivity?, episodeDetail: EpisodeVideoEntity): LibVideoDetailDialog {
            val bookDetailDialog = LibVideoDetailDialog()
            activity?.let {
                bookDetailDialog.setActivity(it)
            }
            val bundle = BundleFactory.create("episode_detail" to episodeDetail)
            bookDetailDialog.arguments = bundle
            return bookDetailDialog
        }
    }

    /**
     * Lazy because it reads drawables through hostActivity; one cover background is placeholder,
     * error and fallback, with 5dp rounded corners converted to pixels.
     */
    private val coverOptions: ImageOptions by lazy {
        val roundedCornersRadius = DensityUtils.dp2px(5f)
        ImageRequestBuilder.builder()
            .transform(RoundedCornersTransform(roundedCornersRadius))
            .placeholder(ResourceUtils.getDrawable(hostActivity, R.drawable.cover_bg))
            .error(ResourceUtils.getDrawable(hostActivity, R.drawable.cover_bg))
            .fallback(ResourceUtils.getDrawable(hostActivity, R.drawable.cover_bg))
            .cacheable(true)
            .build()
    }

    /**
     * Null until onViewCreated parses the arguments, and stays null when arguments are absent, in
     * which case the views keep their layout content and the remove and card taps do nothing.
     */
    private var episodeEntity: EpisodeVideoEntity? = null
    var listener: EpisodeListener? = null
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var addTimeView: TextView? = null
    private var removeView: TextView? = null
    private var clickArea: View? = null
    private var progressView: ProgressBar? = null


    /**
     * Matches the clicked view by identity; remove and card taps notify the listener, if any, and
     * dismiss only when an entity is loaded, while any other view, including the root, just
     * dismisses.
     */
    private val clickListener = object : ClickListener() {
        override fun onClick(v: View?) {
            when (v) {
                removeView -> {
                    episodeEntity?.let {
                        listener?.onRemove(it)
                        dismiss()
                    }
                }

                clickArea -> {
                    episodeEntity?.let {
                        listener?.onEpisodeClick(it)
                        dismiss()

                    }
                }

                else -> {
                    dismiss()
                }
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_lib_video_detail, container, false)
    }

    override fun getStyleResId(): Int {
        return 0
    }

    override fun getFragmentTag(): String {
        return LibVideoDetailDialog::class.java.name
    }

    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val argument = arguments
        episodeEntity =  if (argument != null) {
            ParcelableCompat.getParcelable(argument, "episode_detail", EpisodeVideoEntity::class.java)
        } else {
            null
        }

        val rootView = rootView
        rootView?.let {
            coverView = it.findViewById(R.id.iv_cover)
            addTimeView = it.findViewById(R.id.tv_add_time)
            titleView = it.findViewById(R.id.tv_title)
            progressView = it.findViewById(R.id.progress_read_count)
            removeView = it.findViewById(R.id.tv_remove)
            clickArea = it.findViewById(R.id.view_click_area)
            // The root shares the listener so taps outside the two actions fall through to the
            // dismissing branch.
            it.setOnClickListener(clickListener)
        }
        // A local copy shadows the field and gives a stable non-null value for the smart cast in
        // the binding block.
        val episodeEntity = episodeEntity
        if (episodeEntity != null) {
            coverView?.let {
                ImageLoader.getInstance().load(episodeEntity.cover, it, coverOptions)
            }
            titleView?.text = episodeEntity.name
            // Watch progress is the last played episode as a percentage of the episode count,
            // floored at 5: episode 3 of 10 gives 30, while episode 0 gives 0 and is raised to 5.
            progressView?.progress =
                max((episodeEntity.lastPlayEpisodeNum * 100.0 / episodeEntity.episodeCount).toInt(), 5)
            addTimeView?.text =
                getString(R.string.favorite_add_time, TimeUtils.formatDateLocalized(episodeEntity.createTime))
        }
        removeView?.setOnClickListener(clickListener)
        clickArea?.setOnClickListener(clickListener)
    }

    /**
     * Cancelable by back press and outside touch; the attributes are edited in place for full
     * width, content height and bottom gravity.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window?.let {
            val attributes = it.attributes
            attributes?.let {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * Both removal and opening the episode are left to the host, so the dialog itself does no
     * navigation.
     */
    interface EpisodeListener {
        fun onRemove(episodeEntity: EpisodeVideoEntity)
        fun onEpisodeClick(episodeEntity: EpisodeVideoEntity)
    }
}
