/*
 * Binds bookmark rows for a drawer list. An item flagged selected renders as a plain chapter title
 * line; every other item renders as a swipeable row with a content excerpt, a localized time and a
 * delete button. The content and delete views share one click listener. It reads the bound item
 * back from the tag_0 view tag and forwards it to the BookmarkListener, if one is set. Background
 * color carries state: private items get a tinted fill, opening the swipe menu fades that tint in,
 * and a payload_location partial update fades non-private rows back to transparent.
 */
package read.chapter.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.pelnoren.audiobook.widget.SwipeMenuLayout
import com.mayday.readit.R
import app.util.TimeUtils
import resource.ResourceUtils
import listener.ClickListener
import adapters.BaseAdapter

class BookmarkAdapter : BaseAdapter<BookmarkDataItem, BaseViewHolder>(R.layout.item_drawer_bookmark) {
    interface BookmarkListener {
        fun onContentClick(item: BookmarkDataItem)
        fun onDeleteClick(item: BookmarkDataItem)
    }

    /**
     * Stays null until setListener is called; while it is null, clicks on content or delete are
     * dropped by BookmarkClickListener.
     */
    private var bookmarkListener: BookmarkListener? = null

    fun setListener(listener: BookmarkListener?) {
        bookmarkListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: BookmarkDataItem) {
        bindItem(holder, item)
    }

    /**
     * Partial rebinds go to bindItemPayloads, which reacts only to the payload_location marker.
     */
    override fun convert(holder: BaseViewHolder, item: BookmarkDataItem, payloads: List<Any>) {
        bindItemPayloads(holder, item, payloads)
    }

    private fun bindItem(holder: BaseViewHolder, item: BookmarkDataItem) {
        val textView = holder.getView<TextView>(R.id.tv_chapter_title)
        val rootView = holder.getView<SwipeMenuLayout>(R.id.root_view)
        val clContent = holder.getView<View>(R.id.cl_content)

        // A selected item shows only tv_chapter_title with item.words and hides the whole swipe
        // row, so no excerpt, click wiring or tag is set up for it.
        if (item.selected) {
            textView.visibility = View.VISIBLE
            textView.text = item.words

            rootView.visibility = View.GONE
        } else {
            // The swipe listener is set again on every bind because holders are recycled; opening
            // the menu fades the tint in, closing it clears the fill.
            rootView.setSwipeListener { isOpen ->
                animateBackground(clContent, this@BookmarkAdapter, isOpen)
            }
            clContent.setBackgroundColor(Color.TRANSPARENT)

            textView.visibility = View.GONE

            rootView.visibility = View.VISIBLE

            // Newlines are removed and only space characters are trimmed before the ellipsis is
            // added, so "  Hi\nthere " shows as "Hithere..."; tabs at the ends are kept.
            holder.setText(
                R.id.tv_content,
                "${item.text.replace("\n", "").trim(' ')}..."
            )
                .setText(R.id.tv_time, TimeUtils.formatDateTimeLocalized(item.createTime))
                .setTextColor(
                    R.id.tv_content,
                    ResourceUtils.getColor(
                        context,
                        R.color.color_black_to_white_80
                    )
                )
                .setTextColor(
                    R.id.tv_time,
                    ResourceUtils.getColor(
                        context,
                        R.color.color_black_to_white_50
                    )
                )
                .setTextColor(
                    R.id.tv_chapter_title,
                    ResourceUtils.getColor(
                        context,
                        R.color.color_black_to_white_90
                    )
                )

            // The item goes into tag_0 so the shared click listener can recover it from the
            // clicked view without a position lookup. Private items get the same tint that an open
            // swipe menu fades to.
            holder.getView<View>(R.id.cl_content).apply {
                setOnClickListener(clickListener)
                setTag(R.id.tag_0, item)
                if (item.isPrivate) {
                    setBackgroundColor(ResourceUtils.getColor(this.context, R.color.color_black_5_to_white_10))
                } else {
                    setBackgroundColor(Color.TRANSPARENT)
                }
            }

            holder.getView<TextView>(R.id.tv_delete).apply {
                setOnClickListener(clickListener)
                setTag(R.id.tag_0, item)
            }
        }
    }

    companion object {
        /**
         * Called from the swipe listener with reverse equal to the menu's open state. On open it
         * animates from the current fill to the private tint over 200 ms, but only if the
         * background is a ColorDrawable; otherwise nothing changes. On close it clears the fill at
         * once with no animation, even for a private item.
         */
        fun animateBackground(clContent: View, adapter: BookmarkAdapter, reverse: Boolean) {
            if (reverse) {
                val background = clContent.background
                if (background != null && background is ColorDrawable) {
                    val changeColor = ObjectAnimator.ofInt(
                        clContent,
                        "backgroundColor",
                        background.color,
                        ResourceUtils.getColor(
                            adapter.context,
                            R.color.color_black_5_to_white_10
                        )
                    ).apply {
                        duration = 200
                        // ArgbEvaluator blends each color channel separately; plain integer
                        // interpolation of the packed colors would pass through unrelated hues.
                        setEvaluator(ArgbEvaluator())
                    }
                    changeColor.start()
                }
            } else {
                clContent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    private fun bindItemPayloads(holder: BaseViewHolder, item: BookmarkDataItem, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        if (payloads.isNotEmpty()) {
            // Only the string payload_location triggers work here. Private items snap to their
            // tint. Other items fade from their current ColorDrawable color to transparent over
            // 500 ms, and any other background type is left as is.
            if (payloads.find { it is String && it == "payload_location" } != null) {
                val clContent = holder.getView<View>(R.id.cl_content)
                if (item.isPrivate) {
                    clContent.setBackgroundColor(ResourceUtils.getColor(context, R.color.color_black_5_to_white_10))
                } else {
                    val background = clContent.background
                    if (background != null) {
                        if (background is ColorDrawable) {
                            val changeColor = ObjectAnimator.ofInt(
                                clContent,
                                "backgroundColor",
                                background.color,
                                Color.TRANSPARENT
                            ).apply {
                                duration = 500
                                setEvaluator(ArgbEvaluator())
                            }
                            changeColor.start()
                        }
                    }
                }
            }
        }
    }

    /**
     * One instance serves every row; the clicked view's id tells content clicks from delete
     * clicks.
     */
    private val clickListener = BookmarkClickListener()

    private inner class BookmarkClickListener : ClickListener() {
        override fun onViewClick(view: View?) {
            if (view == null) return
            val l = bookmarkListener ?: return
            // Both branches read the item that bindItem stored under tag_0.
            when (view.id) {
                R.id.cl_content -> {
                    (view.getTag(R.id.tag_0) as BookmarkDataItem).let { l.onContentClick(it) }

                }
                R.id.tv_delete -> {
                    (view.getTag(R.id.tag_0) as BookmarkDataItem).let { l.onDeleteClick(it) }
                }
            }
        }
    }

    /**
     * Removes the first item that is both selected and in chapter chapterId, which is the title
     * line for that chapter; non-selected bookmarks of that chapter stay. Nothing happens if no
     * item matches.
     */
    fun selectByChapterId(chapterId: Int) {
        val dataItem = data.find { it.chapterIdx == chapterId && it.selected }
        if (dataItem != null) {
            remove(dataItem)
        }
    }
}
