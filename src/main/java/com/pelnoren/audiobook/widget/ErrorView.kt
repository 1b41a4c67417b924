/*
 * Builds a centred column in code, holding a message and a padded retry label; a tap on the label
 * runs whatever action setOnRetryClick last stored, or nothing when none is set.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.mayday.readit.R

/**
 * The "could not load" state of a page: a short message and a retry button that runs the action
 * given to setOnRetryClick.
 */
class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var retryAction: (() -> Unit)? = null
    val messageView: TextView
    val retryView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        messageView = TextView(context).apply {
            setText(R.string.detail_error_message)
            gravity = Gravity.CENTER
        }
        retryView = TextView(context).apply {
            setText(R.string.detail_error_retry)
            gravity = Gravity.CENTER
            // The padding is 12dp at top and bottom and 24dp at the sides, converted to pixels
            // with the screen density.
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            setOnClickListener { retryAction?.invoke() }
        }
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(retryView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Passing null turns the retry tap into a no-op; the click listener on retryView stays
     * attached.
     */
    fun setOnRetryClick(action: (() -> Unit)?) {
        retryAction = action
    }
}
