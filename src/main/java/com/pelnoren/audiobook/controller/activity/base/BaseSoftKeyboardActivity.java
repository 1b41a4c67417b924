/*
 * Hides the soft keyboard when a press lands outside the focused EditText. dispatchTouchEvent
 * checks each ACTION_DOWN against the focused view's bounds. When the press is outside, it posts
 * the hide and the onOutsideTouch hook to run 50 ms later. The event is always passed on to super,
 * so normal touch handling is unchanged.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.audiobook.app.base.BaseActivity;

import app.util.KeyboardUtil;

public abstract class BaseSoftKeyboardActivity extends BaseActivity {

    /**
     * The bounds are inclusive, for example a view at (100, 200) of size 300×50 accepts x from 100
     * to 400 and y from 200 to 250.
     */
    public boolean isTouchInView(MotionEvent event, View v) {
        final int[] leftTop = {0, 0};
        v.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return event.getX() >= left && event.getX() <= right && event.getY() >= top && event.getY() <= bottom;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (shouldHandleTouch(event) && event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The focused view must be an EditText that is still attached to a window; other
            // focused views never trigger the hide.
            if (v != null && v.getWindowToken() != null && v instanceof EditText && !isTouchInView(event, v)) {
                // Posting defers the work until after this dispatch returns, so the touch still
                // reaches its target first.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.hideSoftKeyboard(BaseSoftKeyboardActivity.this);
                        onOutsideTouch(event);
                    }
                }, 50);

            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hook for subclasses; it does nothing by default and runs after the keyboard hide.
     */
    public void onOutsideTouch(MotionEvent event) {

    }
}
