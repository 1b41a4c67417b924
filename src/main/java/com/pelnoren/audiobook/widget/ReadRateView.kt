/*
 * Wraps a CustomRatingBar in a rounded panel and reports ratings to an OnRateChangeListener. The
 * bar reports once the user finishes changing the rating, and a tap on the panel reports the
 * current rating again. Both paths go through the single listener property, which callers can set
 * or replace at any time.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import listener.ClickListener
import com.mayday.readit.R
import app.ui.binding.LayoutReadRateBinding

class ReadRateView : ConstraintLayout {
    private var binding: LayoutReadRateBinding? = null
    var listener: OnRateChangeListener? = null
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = LayoutReadRateBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundResource(R.drawable.shape_solid_black_5_to_white_15_stroke_none_radius_15dp)
        binding?.ratingBarBook?.setOnRatingBarChangeListener(object : CustomRatingBar.OnRatingBarChangeListener {
            // Intermediate rating changes are ignored; only finished changes reach the listener.
            override fun onRatingChanged(ratingBar: CustomRatingBar, rating: Float, fromUser: Boolean) {
            }

            override fun onRatingChangeFinished(rating: Float) {
                // Finished ratings are reported times 100, e.g. 3.5 becomes 350, and a click
                // reports the same times-100 value.
                listener?.onRateChanged(this@ReadRateView, (rating * 100).toInt())
            }
        })
        setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                // If the rating bar cannot be read, 0 is reported.
                if(listener != null) {
                    listener?.onRateChanged(this@ReadRateView, ((binding?.ratingBarBook?.rating ?: 0f) * 100).toInt())
                }
            }
        })
    }

    /**
     * Re-reads the panel background, the title colour and the two divider colours from resources,
     * so calling it after the app's colours change refreshes them.
     */
    fun applyThemeColors() {
        binding?.run {
            background = ContextCompat.getDrawable(context, R.drawable.shape_solid_black_5_to_white_15_stroke_none_radius_15dp)
            tvRateTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black_to_white))
            viewLineTitleLeft.setBackgroundColor(ContextCompat.getColor(context, R.color.color_black_to_white_20))
            viewLineTitleRight.setBackgroundColor(ContextCompat.getColor(context, R.color.color_black_to_white_20))
        }
    }

    /**
     * Sets the bar directly from the integer, with no scaling.
     */
    fun setRateNum(rateNum: Int) {
        binding?.ratingBarBook?.rating = rateNum.toFloat()
    }

    /**
     * Receives the view that produced the rating and the rating times 100.
     */
    interface OnRateChangeListener {
        fun onRateChanged(view: View?, rate: Int)
    }
}
