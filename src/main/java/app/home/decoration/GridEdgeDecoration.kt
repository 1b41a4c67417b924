/*
 * Sets per-column left and right offsets plus a bottom gap for items laid out by a
 * GridLayoutManager. Horizontal offsets follow a three-column pattern, and the bottom gap grows by
 * the home tab height on the last row when includeBottomTabSpace is true.
 */
package app.home.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils
import com.mayday.readit.R

/**
 * GridLayoutManager 按列设置左右边距的 ItemDecoration
 *
 * - 第 0 列：左 0dp，右 8dp
 * - 第 1 列：左右各 4dp
 * - 第 2 列：左 8dp，右 0dp
 * - 底部间距 20dp，最后一行再加上 home_tab_height
 *
 * @param includeBottomTabSpace 是否在最后一行底部加入底部 Tab 高度，默认 true
 */
class GridEdgeDecoration(
    private val includeBottomTabSpace: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        // Any other layout manager leaves outRect untouched, so no spacing is applied.
        if (layoutManager !is GridLayoutManager) return

        val spanCount = layoutManager.spanCount
        val position = parent.getChildAdapterPosition(view)
        val totalItems = layoutManager.itemCount
        // Only columns 0 to 2 have a branch below, so with more than three spans the extra columns
        // get no horizontal offset.
        val column = position % spanCount

        // 水平间距：第0列左0，第2列右0，第1列左右各4dp
        when (column) {
            0 -> {
                outRect.left = 0
                outRect.right = DensityUtils.dpToPx( 8f)
            }
            1->{
                outRect.left = DensityUtils.dpToPx( 4f)
                outRect.right = DensityUtils.dpToPx( 4f)
            }
            2->{
                outRect.left = DensityUtils.dpToPx( 8f)
                outRect.right = 0
            }
        }

        // 底边距：最后一行加入底部 Tab 高度
        if (includeBottomTabSpace && (position / spanCount) == ((totalItems - 1) / spanCount)) {
            // Last-row check compares row indexes: with spanCount 3 and totalItems 7, the last
            // index 6 is row 2, so positions 6 (row 2) get tab height plus 20dp and position 5
            // (row 1) does not.
            outRect.bottom = view.context.resources.getDimension(R.dimen.home_tab_height).toInt() + DensityUtils.dpToPx(20f)
        }else{
            // Used for every non-last row, and for all rows when includeBottomTabSpace is false.
            outRect.bottom = DensityUtils.dpToPx(20f)
        }
    }
}
