/*
 * Swaps in a base layout that has a top bar and a state layout around the content. The overridden
 * addToContainer puts the child into content_layout, then looks up and styles topView and
 * stateLayout. Those fields stay null until setContentView has run.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import androidx.core.content.ContextCompat;

public abstract class BasePlayActivityWithTopViewAndStatsLayout extends BasePlayActivity implements StateFrameLayout.StateListener {
    public TopView topView;
    public StateFrameLayout stateLayout;

    @Override
    public void addToContainer(View view) {
        // The child goes into the inner content_layout, not the root of the base layout.
        FrameLayout contentLayout = container.findViewById(R.id.content_layout);
        contentLayout.addView(view);
        topView = container.findViewById(R.id.top_view);
        topView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_to_1c1c27));
        stateLayout = container.findViewById(R.id.state_layout);
    }

    @Override
    public int getBaseLayoutId() {
        return R.layout.activity_base_play_layout_with_top_stats_layout;
    }

}
