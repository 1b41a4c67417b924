/*
 * A RealtimeBlurView whose outline is rounded to a fixed 15 dp radius once at construction, with
 * no attribute or method to change it.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import com.github.mmin18.widget.RealtimeBlurView
import app.util.DensityUtils
import roundview.RoundViewUtils

class RoundBlurView(context: Context, attrs: AttributeSet?) : RealtimeBlurView(context, attrs) {
    init {
        RoundViewUtils.applyRound(this, DensityUtils.dpToPxF(15f))
    }
}
