/*
 * Frame layout whose height always follows its width. onMeasure discards the parent's height spec
 * and uses the width divided by aspectHeightRatio, which is read from a layout attribute or set in
 * code.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.res.StyleableIds;

public class AutoAdaptHeightFrameLayout extends FrameLayout {
    public float aspectHeightRatio = 1;

    public AutoAdaptHeightFrameLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs,0);
    }

    public AutoAdaptHeightFrameLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs,0);
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }

        // Index 0 is the first attribute of that styleable set. If the layout leaves it out, the
        // current ratio of 1 stays and the view is square.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.AutoAdaptHeightFrameLayout);
        if (typedArray != null) {
            aspectHeightRatio = typedArray.getFloat(0, aspectHeightRatio);
            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to EXACTLY. For example, a width of 600 with a ratio of 1.5 gives
        // 400, and the cast drops any fraction.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) / aspectHeightRatio), View.MeasureSpec.EXACTLY));
    }

    public void setAspectHeightRatio(float aspectHeightRatio) {
        // Only a changed ratio triggers requestLayout, so setting the same value again causes no
        // new measure pass.
        if (this.aspectHeightRatio != aspectHeightRatio) {
            this.aspectHeightRatio = aspectHeightRatio;
            requestLayout();
        }
    }
}
