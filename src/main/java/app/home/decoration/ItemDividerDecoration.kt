/*
 * Reserves 30.5dp to the right of each item and draws a thin vertical divider in that gap after
 * every visible child except the last one. Offsets and drawing both read the layout manager's item
 * count and the current child count only for debug logging.
 */
package app.home.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppLogger
import app.util.DensityUtils

class ItemDividerDecoration: RecyclerView.ItemDecoration() {

    /**
     * Alpha 0x80 makes the divider half-transparent white.
     */
    private val mPaint = Paint().apply {
        color = Color.parseColor("#80ffffff")
    }
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        AppLogger.logDebug("log_episode","getItemOffsets--itemCount-->${parent.layoutManager?.itemCount?:1}----parentCount-->${parent.childCount}")
        val position = parent.getChildAdapterPosition(view)
        // Any adapter position, including NO_POSITION (-1), is below the item count, so every
        // child gets the right offset, the last one included.
        if (position < (parent.layoutManager?.itemCount?:0)) {
            outRect.right = DensityUtils.dpToPx(30.5f) // 分隔线左右边距 + 分隔线宽度
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // 绘制分割线
        AppLogger.logDebug("log_episode","onDraw--itemCount-->${parent.layoutManager?.itemCount?:1}----parentCount-->${parent.childCount}")
        val childCount = parent.childCount
        // With fewer than two children there is no gap between items to draw in.
        if(childCount <= 1) return
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val x = child.right
            val y = child.bottom
            // The line runs from right+15dp to right+15.5dp, so it is 0.5dp wide with 15dp on each
            // side, filling the 30.5dp offset. Its top is 15dp from the canvas top rather than
            // from the child's top.
            c.drawRect((x + DensityUtils.dpToPx(15f)).toFloat(), DensityUtils.dpToPxHeight(15f).toFloat(),
                (x + DensityUtils.dpToPx(15.5f)).toFloat(), (y - DensityUtils.dpToPxHeight(15f)).toFloat(), mPaint
            )
        }
    }
}
