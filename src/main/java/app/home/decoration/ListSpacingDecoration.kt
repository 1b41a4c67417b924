/*
 * Gives a linear list fixed gaps: the first item gets the spacing before it and every item gets it
 * after, so with 8dp the gaps between items and at both ends all measure 8dp.
 */
package app.home.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils

/**
 * Spacing of a linear list: the given dp between neighbouring items and at both ends, along the
 * list's orientation.
 */
class ListSpacingDecoration(spacingDp: Float) : RecyclerView.ItemDecoration() {

    private val spacing = DensityUtils.dpToPx(spacingDp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Only an explicit VERTICAL orientation takes the top/bottom branch, so a missing or
        // non-linear layout manager is spaced as horizontal.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.VERTICAL
        if (horizontal) {
            outRect.left = if (position == 0) spacing else 0
            outRect.right = spacing
        } else {
            outRect.top = if (position == 0) spacing else 0
            outRect.bottom = spacing
        }
    }
}
