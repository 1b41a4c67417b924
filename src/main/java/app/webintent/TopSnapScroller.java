/*
 * Smooth scroller for RecyclerView that lands the target item flush with the top of the list by
 * default, or with the bottom when snapToStart is false.
 */
package app.webintent;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSnapScroller extends LinearSmoothScroller {
    public boolean snapToStart = true;

    public TopSnapScroller(Context context) {
        super(context);
    }

    public TopSnapScroller(Context context, boolean snapToStart) {
        super(context);
        this.snapToStart = snapToStart;
    }

    @Override
    public int getVerticalSnapPreference() {
        return snapToStart ? SNAP_TO_START : SNAP_TO_END;
    }
}
