/*
 * Places the children side by side, the first as wide as the row, and reveals the menu by
 * scrolling the whole row between 0 and menuWidth. onInterceptTouchEvent claims a gesture that
 * moves past the touch slop. onTouchEvent then follows the finger and on release calls smoothOpen
 * or smoothClose, whose Scroller computeScroll steps each frame. setOpen reports only real changes
 * of the open state.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are a menu lying to its
 * right: dragging the row left reveals the menu; on release it opens when dragged past half the
 * menu's width and closes otherwise. The swipe listener hears each open and close.
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface SwipeListener {
        void onSwipe(boolean isOpen);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private SwipeListener swipeListener;
    /**
     * The sum of the menu children's widths, recomputed on each measure; it is also the largest
     * scroll offset.
     */
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean open;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The content is forced to the row's width, so the menu starts just past the right
            // edge.
            if (i == 0) {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
                menuWidth += child.getMeasuredWidth();
            }
            // The row takes the height of its tallest visible child, plus the vertical padding.
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is also stored here, because a child that consumes the down event
                // keeps it from reaching onTouchEvent.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel from the down point counts; past the slop the parent is
                // told not to intercept, and this view takes the rest of the gesture.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // dx is positive as the finger moves left, growing the offset toward open, and the
                // result is clamped to 0..menuWidth. For example, scrollX 40 with the finger
                // moving from 200 to 170 gives a target of 70.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                int target = Math.max(0, Math.min(menuWidth, getScrollX() + dx));
                scrollTo(target, 0);
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With menuWidth 160, a release at 81 opens the menu and a release at 80
                    // closes it.
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    dragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void smoothOpen() {
        // Animates from the current offset to menuWidth; invalidate makes the next draw call
        // computeScroll. Open is reported as soon as the animation starts.
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0);
        invalidate();
        setOpen(true);
    }

    public void smoothClose() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
        setOpen(false);
    }

    /** Closes the menu at once, e.g. when the row is bound again. */
    public void quickClose() {
        // Stopping the Scroller first keeps computeScroll from moving the row after the jump to 0.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        setOpen(false);
    }

    private void setOpen(boolean isOpen) {
        // Repeated opens or closes are not reported again.
        if (open != isOpen) {
            open = isOpen;
            if (swipeListener != null) {
                swipeListener.onSwipe(isOpen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Applies the Scroller's next position and asks for another frame until the scroll ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
