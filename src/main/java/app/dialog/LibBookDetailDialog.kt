/*
 * Shows a bottom-anchored detail card for one bookshelf novel with its cover, title, reading
 * progress and favorite date. create stores the NovelInfo in a field, onViewCreated fills the
 * views from it, and onDialogCreated sizes the window. One shared click listener routes taps:
 * remove goes to the host's BookDetailListener, the card area opens the novel detail screen, and
 * other taps on the root close the dialog.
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
import app.config.AppConfig
import app.dialog2.BaseDialogFragment
import image.ImageLoader
import image.ImageOptions
import image.ImageRequestBuilder
import app.image.display.RoundedCornersTransform
import listener.ClickListener
import resource.ResourceUtils
import app.user.PaySource
import app.util.BookNavigator
import app.util.DensityUtils
import app.util.TimeUtils
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import kotlin.math.max

class LibBookDetailDialog : BaseDialogFragment() {

    companion object {
        /**
         * The activity is forwarded only when non-null; novelInfo lives only in this field, not in
         * the fragment arguments, so it must be set before the view is created.
         */
        fun create(activity: FragmentActivity?, novelInfo: NovelInfo): LibBookDetailDialog {
            return LibBookDetailDialog().also {
                activity?.let {  activity ->
                    it.setActivity( activity)
                }
                it.novelInfo = novelInfo
            }
        }
    }

    /**
     * Lazy because it reads drawables through hostActivity; one cover background serves as
     * placeholder, error and fallback image, with corners rounded by 5dp converted to pixels.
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

    private var novelInfo: NovelInfo? = null
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var addTimeView: TextView? = null
    private var removeView: TextView? = null
    private var clickArea: View? = null
    private var progressView: ProgressBar? = null

    var listener: BookDetailListener? = null

    /**
     * Compares the clicked view by identity; the remove and card branches do nothing while
     * novelInfo is null, and any unmatched view, such as the root, dismisses.
     */
    private val clickListener = object : ClickListener() {
        override fun onClick(v: View?) {
            when (v) {
                removeView -> {
                    val route = novelInfo
                    if (route != null) {
                        listener?.onRemove(route)
                        dismiss()
                    }
                }

                clickArea -> {
                    val route = novelInfo
                    if (route != null) {
                        // The pay source is set to FAVORITE before the detail screen opens with
                        // the source label bookshelf.
                        AppConfig.getPayConfig().setSource(PaySource.FAVORITE, "")
                        BookNavigator.openNovelDetail(context, route, "bookshelf")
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
        return inflater.inflate(R.layout.dialog_lib_book_detail, container, false)
    }

    override fun getStyleResId(): Int {
        return 0
    }

    override fun getFragmentTag(): String {
        return LibBookDetailDialog::class.java.name
    }


    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragment
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rootView = rootView
        rootView?.let {
            coverView = it.findViewById(R.id.iv_cover)
            addTimeView = it.findViewById(R.id.tv_add_time)
            titleView = it.findViewById(R.id.tv_title)
            progressView = it.findViewById(R.id.progress_read_count)
            removeView = it.findViewById(R.id.tv_remove)

            clickArea = it.findViewById(R.id.view_click_area)

            // The root gets the same listener, so taps outside the remove button and card area
            // reach the dismissing branch.
            it.setOnClickListener(clickListener)
        }

        val route = novelInfo
        if (route != null) {
            coverView?.let {
                ImageLoader.getInstance().load(route.picture, it, coverOptions)
            }
            titleView?.text = route.name
            // Progress is a fraction scaled by 100 and floored at 5: 0.42 gives 42, while 0.01
            // gives 1 and is raised to 5.
            progressView?.progress = max((route.readingProgress * 100.0).toInt(), 5)
            addTimeView?.text = getString(R.string.favorite_add_time, TimeUtils.formatDateLocalized(route.favoriteCreateTime))
        }

        removeView?.setOnClickListener(clickListener)
        clickArea?.setOnClickListener(clickListener)
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Back press and outside touch both cancel; the window attributes are edited in place for
        // full width, content height and bottom gravity.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let { window ->
            window.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
        }
    }


    /**
     * Only removal is delegated to the host; with no listener set, a remove tap still dismisses
     * without notifying anyone.
     */
    interface BookDetailListener {
        fun onRemove(novel: NovelInfo)
    }
}
