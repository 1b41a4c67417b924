/*
 * Shows the reader's font choices from FontManager in a RecyclerView. Each row has a preview image
 * sized to the font's aspect ratio, a selection indicator and a download status icon. Tapping an
 * enabled font records it as selected, saves it through AppConfig and hands its Typeface to
 * FontSelectListener. Tapping a font that is neither enabled nor marked installed starts a
 * FontDownloader and shows a spinning icon until the callback reports the outcome. Partial updates
 * use string payloads, so selection, download state and theme changes each redraw only their part
 * of a row instead of rebinding it.
 */
package read.chapter.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.mayday.readit.R
import app.util.DeviceUtil
import app.util.ToastUtils
import app.config.AppConfig
import image.ImageLoader
import image.ImageOptions
import resource.ResourceUtils
import app.image.display.SimpleBitmapDisplayer as ImageDisplayer
import listener.ClickListener
import app.user.FontConfig
import callback.FontDownloader
import callback.FontManager
import callback.ToggleCallback
import task.DelayedTask
import image.ImageRequestBuilder

class FontAdapter(private val context: Context) : RecyclerView.Adapter<FontAdapter.FontViewHolder>() {
    /**
     * Read once at construction. Click handling and the download callback change these FontConfig
     * objects in place, and rows read their state back through getItem.
     */
    private val items = FontManager.getFontList()

    /**
     * Holds a fontId rather than a list index: it is set from item.fontId and compared against
     * fontId in bind and updateSelection. Because it starts at -1, the built-in font (fontId -1)
     * shows as selected until another font is chosen.
     */
    private var selectedPosition: Int = -1

    private var selectListener: FontSelectListener? = null

    private val clickListener = FontClickListener()

    fun setSelectListener(c1: FontSelectListener?) {
        this.selectListener = c1
    }

    fun getSelectListener(): FontSelectListener? {
        return selectListener
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns null for any out-of-range index, including -1 from a holder with no adapter
     * position, so callers skip the row instead of throwing.
     */
    fun getItem(position: Int): FontConfig? {
        return if (position < 0 || position >= items.size) null else items[position]
    }

    /**
     * Notifies every row with payload_selected because the previously selected row is not known
     * here. That payload updates only alpha and the indicator, through updateSelection.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyItemRangeChanged(0, itemCount, "payload_selected")
    }

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        // Uses bindingAdapterPosition rather than position; if that is -1, getItem returns null
        // and bind leaves the row unchanged.
        holder.bind(getItem(holder.bindingAdapterPosition))
    }

    override fun onBindViewHolder(holder: FontViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the base implementation runs, which delegates to the two-argument
        // onBindViewHolder for a full bind. Each known string payload updates its part of the row;
        // unknown payloads are ignored and cause no full bind.
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            payloads.forEach { payload ->
                if (payload is String) {
                    when (payload) {
                        "payload_change_status" -> {
                            holder.updateDownloadStatus()
                        }
                        "payload_selected" -> {
                            holder.updateSelection()
                        }
                        "payload_change_dark_mode" -> {
                            holder.refreshImage()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        return FontViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_read_font, parent, false))
    }

    private inner class FontClickListener : ClickListener() {
        override fun onViewClick(view: View?) {
            if (view == null) return
            // tag_1 holds the adapter position written in bind. It is used both for getItem and as
            // the position reported to the listener.
            val tag = view.getTag(R.id.tag_1)

            if (tag is Int) {
                getItem(tag)?.let { item ->
                    if (item.enabled) {
                        setSelectedPosition(item.fontId)

                        //保存当前选择
                        AppConfig.getInstance().apply { saveReadFont(item) }

                        // The typeface lookup runs in a task started with runAsync, and the
                        // listener is called from a nested task started with runOnMainThread, so
                        // onFontSelected gets the typeface only after the lookup returns.
                        DelayedTask(0) { _, _, _ ->
                            val typeface = FontManager.getTypeface(item.fontId, item.fontHash)

                            DelayedTask(0) { _, _, _ ->
                                selectListener?.onFontSelected(typeface, tag)
                            }.runOnMainThread()

                        }.runAsync()


                    } else {
                        if (!item.installed) {
                            //没有下载，则进行下载操作
                            FontDownloader(item.fontPath, item.fontId, item.fontHash, object : ToggleCallback {
                                // The callback matches its index argument against fontId to find
                                // the row, clears installed and sets enabled from success. On
                                // success the status icon hides; on failure the download icon
                                // returns and a toast is shown.
                                override fun onToggle(index: Int, success: Boolean) {
                                    val position = items.indexOfFirst { it.fontId == index }
                                    getItem(position)?.let { y ->
                                        y.installed = false
                                        y.enabled = success
                                    }
                                    notifyItemChanged(position, "payload_change_status")
                                    if (!success) {
                                        ToastUtils.showToast(R.string.font_download_failed)
                                    }
                                }

                            }).start()
                            // Set right after the download starts so the row shows the spinning
                            // loading icon. Installed true with enabled false is the downloading
                            // state read by updateDownloadStatus and the attach listener.
                            item.installed = true
                            notifyItemChanged(tag, "payload_change_status")
                        }
                    }
                }
            }
        }
    }

    interface FontSelectListener {
        fun onFontSelected(typeface: Typeface, position: Int)
    }

    inner class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var statusView: ImageView? = itemView.findViewById(R.id.iv_font_status)
        private var picView: ImageView? = itemView.findViewById(R.id.iv_font_pic)
        private var defaultPicView: ImageView? = itemView.findViewById(R.id.iv_font_pic_default)
        private var indicatorView: View? = itemView.findViewById(R.id.view_select_indicator)

        /**
         * Fixed preview height in pixels; bind derives each image's width from it.
         */
        private val picHeight: Int

        init {
            picHeight = itemView.context.resources.getDimensionPixelSize(R.dimen.read_font_pic_height)
            itemView.setOnClickListener(clickListener)
            statusView?.let {
                // Whenever the status view is attached again, this restarts or clears the rotation
                // from the downloading flag stored in tag_0, so the spinner matches the row's
                // state when it comes back on screen.
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewDetachedFromWindow(v: View) {

                    }

                    override fun onViewAttachedToWindow(v: View) {
                        val downloading = v.getTag(R.id.tag_0)
                        if (downloading is Boolean && downloading) {
                            v.startAnimation(
                                AnimationUtils.loadAnimation(
                                    it.context,
                                    R.anim.read_font_downloading_rotate
                                )
                            )
                        } else {
                            v.clearAnimation()
                        }
                    }

                })
            }
        }


        fun bind(y: FontConfig?) {
            if (y == null) return
            // FontClickListener reads this position back on tap.
            itemView.setTag(R.id.tag_1, bindingAdapterPosition)

            (statusView)?.apply {
                setTag(R.id.tag_0, !y.enabled && y.installed)
            }

            // fontId -1 marks the built-in font: it shows the bundled icon in defaultPicView and
            // hides picView. Other fonts load a preview whose path depends on night mode.
            defaultPicView?.visibility = if (y.fontId == -1) View.VISIBLE else View.GONE
            picView?.visibility =
                if (y.fontId == -1) View.GONE else View.VISIBLE
            (if (y.fontId == -1) {
                defaultPicView
            } else {
                picView
            })?.let { imageView ->
                if (y.fontId == -1) {
                    imageView.setImageDrawable(ResourceUtils.getDrawable(imageView.context, R.drawable.icon_default_font))
                } else {
                    // Night mode picks imgPathBlack and day mode imgPathWhite; no ImageOptions are
                    // passed here, unlike in refreshImage.
                    ImageLoader.getInstance().displayImage(
                        if (DeviceUtil.isSystemNightMode(imageView.context)) y.imgPathBlack else y.imgPathWhite,
                        picView,
                        null
                    )
                }
                val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                // Width keeps the preview's aspect ratio at the fixed height: with picHeight 60,
                // weight 300 and height 100, the width is 60 * 300 / 100 = 180 px.
                params.width = (picHeight * y.weight * 1.0f / y.height).toInt()
                imageView.layoutParams = params
                // Fonts other than the selected one are dimmed to half opacity and hide the
                // indicator.
                imageView.alpha = if (selectedPosition != y.fontId) {
                    0.5f
                } else {
                    1.0f
                }
                indicatorView?.visibility = if (selectedPosition != y.fontId) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            updateDownloadStatus()
            indicatorView?.background = ResourceUtils.getDrawable(
                itemView.context,
                R.drawable.shape_solid_20_to_white_stroke_none_radius_25
            )
        }

        /**
         * Runs for payload_change_dark_mode. It reloads the preview for the current night mode
         * using apiClient, whose cache is turned off, then reapplies the indicator drawable and
         * the download status.
         */
        fun refreshImage() {
            val item = getItem(bindingAdapterPosition)

            item?.let {
                (if (it.fontId == -1) {
                    defaultPicView
                } else {
                    picView
                })?.let { imageView ->
                    if (it.fontId == -1) {
                        imageView.setImageDrawable(ResourceUtils.getDrawable(imageView.context, R.drawable.icon_default_font))
                    } else {
                        ImageLoader.getInstance().displayImage(
                            if (DeviceUtil.isSystemNightMode(imageView.context)) it.imgPathBlack else it.imgPathWhite,
                            picView,
                            apiClient
                        )
                    }

                }
            }

            indicatorView?.background = ResourceUtils.getDrawable(
                itemView.context,
                R.drawable.shape_solid_20_to_white_stroke_none_radius_25
            )

            updateDownloadStatus()
        }

        /**
         * Runs for payload_selected and touches only alpha and the indicator, leaving images and
         * the status icon as they are.
         */
        fun updateSelection() {
            val item = getItem(bindingAdapterPosition)
            item?.let {
                (if (it.fontId == -1) {
                    defaultPicView
                } else {
                    picView
                })?.also { imageView ->
                    imageView.alpha = if (selectedPosition == it.fontId) {
                        1.0f
                    } else {
                        0.5f
                    }
                    indicatorView?.visibility = if (selectedPosition == it.fontId) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

        /**
         * There are three states. Enabled hides the status view. Not enabled but installed shows
         * the spinning loading icon. Neither shows the download icon. The same downloading flag is
         * written to tag_0 for the attach listener.
         */
        fun updateDownloadStatus() {
            getItem(bindingAdapterPosition)?.let {
                statusView?.apply {
                    setTag(R.id.tag_0, !it.enabled && it.installed)
                    if (it.enabled) {
                        clearAnimation()
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        if (it.installed) {
                            setImageDrawable(ResourceUtils.getDrawable(itemView.context, R.drawable.icon_read_font_loading))
                            startAnimation(
                                AnimationUtils.loadAnimation(
                                    itemView.context,
                                    R.anim.read_font_downloading_rotate
                                )
                            )
                        } else {
                            clearAnimation()
                            setImageDrawable(
                                ResourceUtils.getDrawable(
                                    itemView.context,
                                    R.drawable.icon_read_font_download
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Built on first use by refreshImage, with caching turned off and ImageDisplayer as the
     * displayer.
     */
    private val apiClient: ImageOptions by lazy {
        ImageRequestBuilder.create().displayer(ImageDisplayer()).setCacheEnabled(false).build()
    }

    /**
     * Call after a day or night switch. Every row reloads its preview through refreshImage instead
     * of a full rebind.
     */
    fun notifyThemeChanged() {
        notifyItemRangeChanged(0, itemCount, "payload_change_dark_mode")
    }
}
