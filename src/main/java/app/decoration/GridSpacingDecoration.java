package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: horizontalSpacing between columns and verticalSpacing
 * between rows, none at the outer edges. Each cell of a row takes an equal share of the column
 * gaps, so all columns keep the same width.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels between neighbouring columns; each cell carries only a share of it.
     */
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * The two sides around a column boundary always add up to horizontalSpacing. For spacing 10
     * and 3 columns the left/right pairs are 0/7, 3/4 and 6/0, and the gaps are 7+3 and 4+6.
     * Integer rounding never breaks this.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, keeps outRect as it was
        // passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        int row = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        } else {
            // Any other layout manager counts as a single column, with each item on its own row.
            row = position;
        }
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        // Only rows after the first get a top gap, so there is no gap above the first row or below
        // the last.
        outRect.top = row > 0 ? verticalSpacing : 0;
    }

}
