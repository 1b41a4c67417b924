/*
 * List that decides, move by move, whether its parent may take over a touch gesture. Horizontal
 * drags stay with the list, and vertical drags stay only while the list can still scroll that way.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描述：打赏详情列表 recyclerView
 */
public class AwardDetailRecyclerView extends RecyclerView {

    public int downX;
    public int downY;

    public AwardDetailRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录手指按下时的坐标
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                //不允许父控件拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                //获取当前的坐标
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                // Compares the total travel since the down event, not the change between single
                // moves.
                if (Math.abs(endX - downX) > Math.abs(endY - downY)) {
                    //不允许父控件拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    //是否可以向上或向下滑动
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(downY - endY));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event always reaches the normal dispatch, whatever was decided for the parent.
        return super.dispatchTouchEvent(ev);
    }
}
