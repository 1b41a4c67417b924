/*
 * A FrameLayout whose intercept flag, when true, takes every touch gesture away from its children.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterceptFrameLayout(context: Context, attrs: AttributeSet?) :FrameLayout(context,attrs) {
    var intercept = false
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true here makes Android send the children ACTION_CANCEL and route later events
        // to this layout's own onTouchEvent.
        return if (intercept){
            true
        }else{
            super.onInterceptTouchEvent(ev)
        }
    }
}
