package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The reader's layout manager: reports the first visible position after every layout pass and
 * scrolls smoothly to a position with the target snapped to the start of the list.
 */
public class NovelLinearLayoutManager extends LinearLayoutManager {

    public interface OnLayoutChangeListener {
        void onLayoutChanged(int firstVisibleItemPosition);
    }

    private OnLayoutChangeListener onLayoutChangeListener;

    public NovelLinearLayoutManager(Context context) {
        super(context);
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        this.onLayoutChangeListener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (onLayoutChangeListener != null) {
            // Runs after every layout pass, including passes with no scroll. With nothing visible
            // it reports RecyclerView.NO_POSITION.
            onLayoutChangeListener.onLayoutChanged(findFirstVisibleItemPosition());
        }
    }

    /** Scrolls smoothly until the item at position sits at the start of the list. */
    public void smoothScrollTo(RecyclerView recyclerView, int position) {
        // A negative position is ignored.
        if (recyclerView == null || position < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Both snap preferences are set, so the target snaps to the start in either
                // orientation.
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi that is about 0.104 ms, so 1000 px takes
                // about 104 ms.
                return 50f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
