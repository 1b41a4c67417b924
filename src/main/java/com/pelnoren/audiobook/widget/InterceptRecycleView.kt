/*
 * A RecyclerView that, while intercept is true, keeps every touch from its item views and from its
 * own scrolling.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class InterceptRecycleView(context: Context, attributeSet: AttributeSet?) : RecyclerView(context, attributeSet) {

    var intercept = false
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
       return if (intercept){
           true
       }else{
           super.onInterceptTouchEvent(e)
       }
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return if (intercept){
            // Consuming without super means the list neither scrolls nor flings, but the touch
            // still counts as handled.
            true
        }else{
            super.onTouchEvent(e)
        }
    }
}
