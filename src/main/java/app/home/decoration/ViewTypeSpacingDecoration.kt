/*
 * Chooses top, left and right offsets for each item from its adapter view type, using HomeAdapter
 * to look up the item and the title that starts its section. Grid-like types compute their index
 * within that section to split horizontal spacing by column or alternate sides. After the per-type
 * branch, the last item's padding is adjusted separately.
 */
package app.home.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeAdapter
import app.util.ApiErrorHandler
import app.util.DensityUtils

/**
 * 根据 viewType 设置不同间距的 ItemDecoration
 */
class ViewTypeSpacingDecoration : RecyclerView.ItemDecoration() {

    //通用间距
    // 水平间距：15dp
    private val horizontalSpacing = DensityUtils.dpToPx(15f)

    // 垂直间距：12dp
    private val verticalSpacing = DensityUtils.dpToPx(12f)

    // Grid 列数，首次计算偏移时从 GridLayoutManager 获取
    private var spanCount: Int = 0


    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base call zeroes outRect, so any side a branch below does not set stays 0.
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // A null adapter returns early; a non-HomeAdapter adapter makes the cast throw.
        val adapter = parent.adapter as HomeAdapter? ?: return
        // 查找当前 item 所属的标题位置
        val titlePosition = adapter.findTitlePosition(position)
        // 获取 Grid 列数
        if (spanCount == 0 && parent.layoutManager is GridLayoutManager) {
            // Read once and cached, so a later change of span count on the same layout manager is
            // not seen.
            spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        }

        val viewType = adapter.getItemViewType(position)

        when (viewType) {
            1 -> {
                outRect.top = 0
                outRect.left = 0
                outRect.right = 0
            }

            2 -> {
                outRect.top = DensityUtils.dpToPx(20f)
                outRect.right = horizontalSpacing
            }

            3 -> {
                // Position 0 has no previous item, so -1 is used and the item counts as not
                // following type 2.
                val prevType = if (position >= 1) adapter.getItemViewType(position - 1) else -1
                val isFirstRow = prevType == 2
                
                // 前一项类型为 2 时上间距16，否则上间距25
                outRect.top = if (isFirstRow) DensityUtils.dpToPx(16f) else DensityUtils.dpToPx(25f)
                // 左右间距为0
                outRect.left = 0
                outRect.right = 0
            }

            4 -> {
                val item = adapter.getItemAt(position)
                // styleType 为 2 时网格位置再减 1
                val offset = if (item != null && item.styleType == 2) 1 else 0
                outRect.top = verticalSpacing
                val gridPosition = (if (titlePosition >= 0) {
                    position - (titlePosition + 1)
                } else {
                    position
                }) - offset
                // 按列均分水平间距
                if (gridPosition >= 0) {
                    val column = gridPosition % spanCount
                    // Equal-width split: with spanCount 3 and spacing 45px, columns get (0,30),
                    // (15,15), (30,0) as left/right, each totalling 30px.
                    outRect.left = column * horizontalSpacing / spanCount
                    outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
                }
            }

            5 -> {
                outRect.top = verticalSpacing
                // 左右间距为0
                outRect.left = 0
                outRect.right = 0
            }

            6 -> {
                outRect.top = verticalSpacing
                // Index counts from the item after the section title, or from 0 when no title is
                // found.
                val gridPosition = if (titlePosition >= 0) {
                    position - (titlePosition + 1)
                } else {
                    position
                }
                // 只有列表中的item才设置 left/right 间距
                // i%2==0 => right=15dp, left=0; i%2==1 => left=0, right=0
                if (gridPosition >= 0) {
                    outRect.left = 0
                    // Even indexes reserve right spacing and odd ones none, pairing items two by
                    // two.
                    outRect.right = if (gridPosition % 2 == 0) horizontalSpacing else 0
                }
            }

            7 -> {
                outRect.top = verticalSpacing
                outRect.left = 0
                outRect.right = horizontalSpacing
            }

            8 -> {
                outRect.top = DensityUtils.dpToPx(25f)
                // 左右间距为0
                outRect.left = 0
                outRect.right =0
            }

            9, 10 -> {
                outRect.top = 0
                outRect.left = 0
                outRect.right = 0
            }

            11 -> {
                outRect.top = 0
                outRect.left = 0
                outRect.right = horizontalSpacing
            }

            12 -> {
                outRect.top = DensityUtils.dpToPx(12f)
                outRect.left = 0
                outRect.right = horizontalSpacing
            }

            13 -> {
                val titleItem = adapter.getItemAt(position)
                // The item's own isFinished flag decides between a 12dp top gap and none.
                val hasTitle = titleItem != null &&  titleItem.isFinished
                outRect.top = if (hasTitle) DensityUtils.dpToPx(12f) else 0
                // 左右间距为0
                outRect.left = 0
                outRect.right = 0
            }

            14 -> {
                outRect.top = DensityUtils.dpToPx(25f)
                outRect.left = 0
                outRect.right = 0
            }

            15 -> {
                outRect.top =  verticalSpacing
                outRect.right = horizontalSpacing
            }

            // 默认间距
            else -> {
                outRect.top = verticalSpacing

            }
        }
        // Runs after every branch, so its changes to outRect take precedence over the values set
        // above.
        ApiErrorHandler.applyLastItemPadding(parent.layoutManager, view, outRect)
    }
}
