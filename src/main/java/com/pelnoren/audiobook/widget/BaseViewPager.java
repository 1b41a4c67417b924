/*
 * View pager whose interception step swallows any exception thrown by the superclass.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 拦截触摸事件时出现异常则忽略，并拦截该事件
 */
public class BaseViewPager extends ViewPager {
    public BaseViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        // Reached only after an exception. Returning true claims the gesture for the pager instead
        // of its children.
        return true;
    }
}
