package com.pelnoren.audiobook.controller.activity.video

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that pages one full-screen item at a time (a PagerSnapHelper snaps each
 * fling or drag to one item). When the list comes to rest on a page other than the last one
 * reported, the listener hears its position and whether it is the last item.
 */
class ViewPagerLayoutManager(context: Context, orientation: Int) :
    LinearLayoutManager(context, orientation, false) {

    fun interface OnPageSelectedListener {
        fun onPageSelected(position: Int, isBottom: Boolean)
    }

    private val snapHelper = PagerSnapHelper()
    private var listener: OnPageSelectedListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * -1 matches no position, so the first page the list rests on is always reported.
     */
    private var lastPosition = -1

    fun setOnPageSelectedListener(listener: OnPageSelectedListener?) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        // attachToRecyclerView throws if another fling listener is set. The check also skips it on
        // reattach, when this helper is already attached.
        if (view.onFlingListener == null) {
            snapHelper.attachToRecyclerView(view)
        }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no snap view, e.g. an empty list, nothing is reported.
            val snapView: View = snapHelper.findSnapView(this) ?: return
            val position = getPosition(snapView)
            if (position != lastPosition) {
                lastPosition = position
                // isBottom uses the adapter's item count, so it is true only on the last item.
                listener?.onPageSelected(position, position == itemCount - 1)
            }
        }
    }

    override fun scrollToPosition(position: Int) {
        // A jump made by the code is not a page the user selected, so it is not reported.
        lastPosition = position
        super.scrollToPosition(position)
    }
}
