/*
 * A TextView that, after its normal draw, paints a diagonal line from the left edge near the top
 * to the right content edge near the bottom. The line colour is read from the first entry of a
 * styleable set and falls back to gray. The stroke width and both end offsets are fixed dp values
 * turned into pixels.
 */
package com.pelnoren.audiobook.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;
import app.util.DensityUtils;

/**
 * 带有斜线的TextView
 * 
 *
 */
public class MyElideTextView extends AppCompatTextView {
	public int lineColor = Color.GRAY;		// 线的颜色
	
	public int lineTop;
	public int lineBottomOffset;			// 线底部 相对本视图底部 纵向偏移
	
	public Paint paint;
	
	public MyElideTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context, attrs);
	}
	
	public MyElideTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, attrs);
	}
	
	/**
	 * Both constructors call this, so paint and offsets are ready before the first onDraw.
	 */
	private void initPaint(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					StyleableIds.attrIds126);
			lineColor = a.getColor(0, lineColor);
			a.recycle();
		}
		
		paint = new Paint();
		paint.setColor(lineColor);
		paint.setAntiAlias(true);			// 抗锯齿
		paint.setStrokeWidth(DensityUtils.dp2px(1.0F));
		
		lineTop = DensityUtils.dp2px(4.0F);
		lineBottomOffset = DensityUtils.dp2px(3.0F);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int x = w - getPaddingRight();
		int y = h - lineBottomOffset;
		// With width 200, right padding 10, height 50 and offsets of 8 and 6 pixels, the line runs
		// from (0,8) to (190,44).
		canvas.drawLine(0, lineTop, x, y, paint);
	}
}
