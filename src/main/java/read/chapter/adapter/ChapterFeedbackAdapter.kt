/*
 * Binds a single-choice list of chapter feedback options. The row whose adapter position equals
 * selectedPosition shows a filled checkbox and every other row an empty one; select moves the
 * choice and refreshes only the two rows involved.
 */
package read.chapter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.model.BookChapterFeedbackInfo
import com.mayday.readit.R
import adapters.BaseAdapter

class ChapterFeedbackAdapter(list: MutableList<BookChapterFeedbackInfo>?) :
    BaseAdapter<BookChapterFeedbackInfo, BaseViewHolder>(R.layout.item_chapter_feedback, list) {
    /**
     * Starts at 0, so the first option shows as checked before any select call.
     */
    private var selectedPosition: Int = 0

    override fun convert(holder: BaseViewHolder, item: BookChapterFeedbackInfo) {
        bindItem(holder, item)
    }

    private fun bindItem(holder: BaseViewHolder, item: BookChapterFeedbackInfo) {
        holder.setText(R.id.item_chapter_feedback_title, item.feedbackName)
        val resId = if (selectedPosition == holder.absoluteAdapterPosition) {
            R.drawable.public_checkbox_fill_36
        } else
            R.drawable.public_checkbox_unfill_36
        holder.setImageResource(R.id.item_chapter_feedback_btn, resId)
    }

    fun select(position: Int) {
        val sp = selectedPosition

        //避免刷新
        if (sp != position) {
            selectedPosition = position
            // The old row is notified too, so its checkbox is redrawn as unfilled.
            notifyItemChanged(sp)
            notifyItemChanged(selectedPosition)
        }
    }
}
