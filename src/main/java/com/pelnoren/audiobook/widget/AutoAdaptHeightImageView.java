/*
 * Keeps an image view's height tied to its width, whatever height the parent offers. The ratio is
 * read once from layout attributes.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.StyleableIds;

/**
 * Image view whose height is its width divided by aspectHeightRatio. With the default of 2.13, a
 * width of 1065 gives a height of 499 (the quotient, 499.99..., is cut down).
 */
public class AutoAdaptHeightImageView extends AppCompatImageView {
    /**
     * The field is public and has no setter, so writing it directly does not request a new layout.
     * A new value takes effect at the next measure pass.
     */
    public float aspectHeightRatio = 2.13f;

    public AutoAdaptHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public AutoAdaptHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, 0);
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        // Reads the first attribute of the styleable set as a float, keeping 2.13 when the layout
        // leaves it out, and recycles the array afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.AutoAdaptHeightImageView);
        if (typedArray != null) {
            aspectHeightRatio = typedArray.getFloat(0, aspectHeightRatio);
            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) / aspectHeightRatio), View.MeasureSpec.EXACTLY));
    }

}
