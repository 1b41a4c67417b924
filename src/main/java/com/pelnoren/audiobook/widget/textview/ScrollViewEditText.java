/*
 * An EditText that can scroll inside a scrolling parent. While its own text scrolls, it asks the
 * parent not to intercept touches. It hands touches back once its scroll reaches the top or
 * bottom, or when a drag passes 20 pixels before any scroll has happened. All gesture state resets
 * on each ACTION_DOWN.
 */
package com.pelnoren.audiobook.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewEditText extends EditTextSfPro{
	public boolean reachedEdge = false;
	public boolean scrolled = false;
	public int maxScrollY;
	public float downY = 0;

	public ScrollViewEditText(Context context,
							  AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			reachedEdge = false;
			scrolled = false;
			downY = 0;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure( widthMeasureSpec,  heightMeasureSpec);
		// This is the content height plus total padding, minus the view height. For example, 600 +
		// 20 + 20 - 300 gives 320, and the result is negative when the text fits.
		maxScrollY = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrolled = true;
		// Only exact equality with an end counts. reachedEdge then stays set until the next
		// ACTION_DOWN, so the parent keeps the gesture.
		if (t == maxScrollY || t == 0) {
			getParent().requestDisallowInterceptTouchEvent(false);
			reachedEdge = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if(!reachedEdge)
			getParent().requestDisallowInterceptTouchEvent(true);
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// The first move's raw Y becomes the reference for the 20 pixel drag test.
			if(downY == 0)
				downY = event.getRawY();
			if(Math.abs(downY - event.getRawY()) > 20 && !scrolled){
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}

		return result;
	}

	public ScrollViewEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
