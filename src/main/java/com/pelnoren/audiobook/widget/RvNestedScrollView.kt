/*
 * A NestedScrollView that, in vertical reading mode, decides for each gesture whether its parent
 * may intercept touches. It keeps the gesture while it can still scroll in the drag direction and
 * lets the parent take over at an edge. In any other mode, touches go straight to
 * NestedScrollView.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class RvNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    private var readModeVertical = false //阅读模式是否为上下滚动
    private var downX = 0
    private var downY = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (readModeVertical) {
            var moveY: Int
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x.toInt()
                    downY = ev.y.toInt()
                    // The parent is blocked from the start of each gesture, before any direction
                    // is known.
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    moveY = ev.y.toInt()
                    // The direction is measured from the down point, not the last move. With downY
                    // 500 and moveY 420, it asks whether the content can scroll further down. At
                    // the bottom this is false, so the parent may intercept.
                    val scrollVertical = canScrollVertically(downY - moveY)
                    parent.requestDisallowInterceptTouchEvent(scrollVertical)
                }
                // Each gesture end releases the parent, so the next gesture starts unlocked.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setReadModeVertical(readModeVertical: Boolean) {
        this.readModeVertical = readModeVertical
    }
}
