/*
 * A ConstraintLayout that, while intercept is true, swallows every touch event before this layout
 * or any child handles it.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class InterceptConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context,attrs) {
    var intercept = false
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true without calling super stops dispatch here, yet still reports the event as
        // consumed to the parent.
        return if (intercept){
            true
        }else{
            super.dispatchTouchEvent(ev)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (intercept){
            true
        }else{
            super.onInterceptTouchEvent(ev)
        }
    }
}
