/*
 * A TextView that trims extra space from the bottom of its measured height. After the normal
 * measure it takes off the gap between the last shown line's bottom and that line's baseline plus
 * font descent. The view then ends at the glyph descent instead of the full line box. The two
 * Rects are reused on every measure.
 */
package com.pelnoren.audiobook.widget.textview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.util.AttributeSet;

public class LastLineNoSpaceTextView extends TextViewSfPro {

    public Rect firstLineBounds;
    public Rect lastLineBounds;

    public LastLineNoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects();
    }

    private void initRects() {
        firstLineBounds = new Rect();
        lastLineBounds = new Rect();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reduces only the height, and only by what getTrailingPadding finds, which may be 0.
        setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight() - getTrailingPadding());
    }

    /**
     * lastLineNum is the last laid-out line and topLineNum the last line maxLines lets show. For
     * example, 5 lines with maxLines 3 give lastLineNum 4 and topLineNum 2. getLineBounds returns
     * that shown line's baseline as top.
     */
    public final int getTrailingPadding() {
        if (getLineCount() > 0) {
            int lastLineNum = getLineCount() - 1;
            int topLineNum = Math.min(getMaxLines(), getLineCount()) - 1;
            if (topLineNum >= 0) {
                Paint paint = getLayout().getPaint();
                int top = getLineBounds(topLineNum, firstLineBounds);
                getLineBounds(lastLineNum, lastLineBounds);
                int measuredHeight = getMeasuredHeight();
                int textHeight = getLayout().getHeight();
                // 超出最大行数而未显示部分的高度
                int nonDescent = lastLineBounds.bottom - firstLineBounds.bottom;
                // Trims only when the measured height is exactly the text height minus the hidden
                // lines, and any other height returns 0.
                if (measuredHeight == textHeight - nonDescent) {
                    FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                    int calculatedNoSpaceHeight = top + fontMetricsInt.descent;
                    // With baseline 40, descent 8 and line bottom 52, the trim is 52 - 48 = 4
                    // pixels.
                    return firstLineBounds.bottom - calculatedNoSpaceHeight;
                }
            }
        }
        return 0;
    }

    public LastLineNoSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRects();
    }

}
