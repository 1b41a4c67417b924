/*
 * Inflates the loading-state layout into this FrameLayout at construction; it holds no state and
 * offers no other behaviour.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.mayday.readit.R

class LoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_state_loading_with_trans_bg, this, true)
    }
}
