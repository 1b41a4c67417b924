/*
 * A ConstraintLayout with rounded corners applied through RoundViewUtils. The radius is 25 dp by
 * default, or the RoundLayout attribute when set in XML, and setRound can later replace it.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.mayday.readit.R
import app.util.DensityUtils
import roundview.RoundViewUtils

class RoundConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    val radius: Float

    init {
        var roundRadius = DensityUtils.dpToPxF(25f)
        radius = 25f
        if (attrs != null) {
            // Index 0 is the corner radius. When the view is built without attrs, the 25 dp
            // default stays.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout)
            if (typedArray.hasValue(0)) {
                // The attribute value is already in pixels, so it is applied as is.
                roundRadius = typedArray.getDimension(0, 25f)
            }
            typedArray.recycle()
        }
        RoundViewUtils.applyRound(this, roundRadius)
    }

    /**
     * Unlike the XML attribute, this argument is in dp and is converted to pixels first; for
     * example, 10 becomes 10 dp.
     */
    open fun setRound(radius: Float) {
        RoundViewUtils.applyRound(this, DensityUtils.dpToPxF(radius))
    }
}
