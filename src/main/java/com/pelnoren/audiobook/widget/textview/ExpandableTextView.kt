package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text (a book's introduction) shown folded to a few lines; a tap unfolds or folds it again and
 * tells the toggle listener the new state (true when unfolded).
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var toggleListener: ((Boolean) -> Unit)? = null
    private var collapsedLines = COLLAPSED_LINES

    var isExpanded = false
        private set

    init {
        setOnClickListener { toggle() }
    }

    fun setToggleListener(listener: ((expanded: Boolean) -> Unit)?) {
        toggleListener = listener
    }

    /**
     * @param collapse true shows the new text folded
     */
    fun setContent(content: CharSequence?, collapse: Boolean) {
        text = content
        applyState(!collapse)
    }

    fun toggle() {
        applyState(!isExpanded)
        toggleListener?.invoke(isExpanded)
    }

    private fun applyState(expanded: Boolean) {
        isExpanded = expanded
        maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
        ellipsize = if (expanded) null else android.text.TextUtils.TruncateAt.END
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
