/*
 * An image view whose size ignores the parent's constraints. It always measures exactly to its
 * padding plus an extra width and height read from its PaddingImageView attributes.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.mayday.readit.R

class PaddingImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    var extraHeight: Int = 0
    var extraWidth: Int = 0
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaddingImageView)
        // Attribute index 0 is the extra height and index 1 the extra width, both in pixels. Any
        // that are missing stay 0.
        if(typedArray.hasValue(0)) {
            extraHeight = typedArray.getDimensionPixelSize(0, 0)
        }
        if(typedArray.hasValue(1)) {
            extraWidth = typedArray.getDimensionPixelSize(1, 0)
        }
        typedArray.recycle()
    }

    /**
     * For example, 8 px of padding on each side plus an extraWidth of 24 gives an exact width of
     * 40 px, whatever space the parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(paddingLeft + paddingRight + extraWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(paddingTop + paddingBottom + extraHeight, MeasureSpec.EXACTLY))
    }
}
