/*
 * Flows the views of an attached Adapter in rows that wrap when full. setAdapter links the adapter
 * back to this layout, so the adapter's data calls reach rebuild, which replaces every child with
 * a fresh view and one click listener per item. onMeasure and onLayout apply the same wrap rule,
 * so the measured height matches the rows actually placed.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the views of one adapter, all of one kind (tags, search words), left to right and
 * wraps to a new line when the next one does not fit. The adapter rebuilds the children whenever
 * its data changes.
 */
public class SingleTypeFlowLayout extends ViewGroup {

    private Adapter<?> adapter;

    public SingleTypeFlowLayout(Context context) {
        super(context);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The old adapter is unhooked so its later data changes stop rebuilding this layout; passing
     * null leaves the layout empty after the rebuild.
     */
    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.layout = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.layout = this;
        }
        rebuild();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Replaces every child with a fresh view from the adapter.
     */
    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(this, position);
            // The final copy of i gives each listener its own item position.
            child.setOnClickListener(v -> adapter.onItemClick(position));
            addView(child);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams; returning false here
     * makes addView convert other params, and a child added without params gets wrap_content both
     * ways.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit nothing ever wraps; otherwise rows get the width left inside the
        // horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole spec, not the room left in its row; its
            // margins are then added to give its footprint.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only once it already holds a child, so an over-wide child gets a row of
            // its own. Example: maxWidth 300 and footprints 120, 120, 120: the third makes 360 >
            // 300 and starts row two, so usedWidth ends at 240 and height is the sum of both row
            // heights.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The loop never closes the last row, so it is added here; with no visible children only
        // the padding is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The test x > paddingLeft against this right edge is the same as lineWidth > 0 against
        // maxWidth in onMeasure, so rows break at the same children as measured.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The child sits inside its margins; the next row starts below this row's tallest
            // footprint.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * The items of a flow layout and the view of each one; setData, clear and
     * notifyDataSetChanged lay the children out again.
     */
    public abstract static class Adapter<T> {
        /**
         * setData copies into this list, so later edits to the caller's list are not shown;
         * getData returns it live, so edits made through it show only after notifyDataSetChanged.
         */
        protected final List<T> items = new ArrayList<>();
        /**
         * Set by SingleTypeFlowLayout.setAdapter and null while detached, when
         * notifyDataSetChanged does nothing.
         */
        SingleTypeFlowLayout layout;

        public int getCount() {
            return items.size();
        }

        public T getItem(int position) {
            return items.get(position);
        }

        public List<T> getData() {
            return items;
        }

        public void setData(List<T> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged() {
            if (layout != null) {
                layout.rebuild();
            }
        }

        /** The view of one item, made for the given parent. */
        public abstract View getView(ViewGroup parent, int position);

        /** Called when the view of an item is tapped; does nothing unless overridden. */
        public void onItemClick(int position) {
        }
    }
}
