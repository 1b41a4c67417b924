package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

class NestedScrollableHost constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var touchSlop = 0
    private var startX = 0f
    private var startY = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Only the first child is consulted for scrollability.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    /***
     * Walks up the view tree to the nearest enclosing ViewPager2
     */
    private val parentViewPager: ViewPager2? get() {
        var v = parent as? View
        while (v != null && v !is ViewPager2) {
            v = v.parent as? View
        }
        return v as? ViewPager2
    }

    fun canScrollInOrientation(parentOrientation: Int, delta: Float): Boolean {
        // The sign is flipped because a finger moving by a positive delta scrolls content toward
        // the negative direction.
        val directionDelta = -Math.signum(delta).toInt()
        return when (parentOrientation) {
            // Orientation 0 is horizontal and 1 is vertical, matching ViewPager2; no child means
            // no scrolling.
            0 -> child?.canScrollHorizontally(directionDelta) ?: return false
            1 -> child?.canScrollVertically(directionDelta) ?: return false
            else -> throw IllegalArgumentException()
        }
    }

    fun updateParentIntercept(ev: MotionEvent) {
        val parentVp = parentViewPager ?: return
        val orientation = parentVp.orientation

        // Early return if child can't scroll in same direction as parent
        if (!canScrollInOrientation(orientation, -1f)
            && !canScrollInOrientation(orientation, 1f)
        ) {
            // If the child can't scroll either way, interception is left untouched and the pager
            // handles the gesture.
            return
        }

        if (ev.action == MotionEvent.ACTION_DOWN) {
            startX = ev.x
            startY = ev.y
            // Blocks the pager on down so it can't take the gesture before its direction is known.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            val dx = ev.x - startX
            val dy = ev.y - startY
            val isVpHorizontal = orientation == 0

            // movement along the pager's axis counts at half
            val scaledDx = Math.abs(dx) * if (isVpHorizontal) .5f else 1f
            // Example with a horizontal pager: dx=20, dy=15 gives 10 against 15, so the gesture
            // counts as vertical.
            val scaledDy = Math.abs(dy) * if (isVpHorizontal) 1f else .5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // True when the dominant axis is perpendicular to the pager.
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canScrollInOrientation(orientation, if (isVpHorizontal) dx else dy)) {
                        // child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // child cannot scroll, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        updateParentIntercept(ev)
        return super.onInterceptTouchEvent(ev)
    }
}
