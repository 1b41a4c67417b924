/*
 * Shows either an unrated star bar or a rated summary, as chosen by setRateValue, and reports user
 * actions through TouchRatingListener. Ratings travel as integers scaled by 100. The bar's
 * finished rating is multiplied by 100 before it is sent, and setRateValue divides by 100 for both
 * the text and the rated bar. The listener is a public var read only when an event fires, so it
 * can be set after construction.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.LayoutBookDetailRateBinding
import com.mayday.readit.R
import java.text.NumberFormat
import listener.ClickListener

class BookDetailRateView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var binding: LayoutBookDetailRateBinding?=null

    /**
     * Set only by setRateValue; it decides whether a tap on the whole card reports anything.
     */
    private var rated:Boolean = false

    var iTouchRatingListener:TouchRatingListener? = null


    init {
        binding = LayoutBookDetailRateBinding.inflate(LayoutInflater.from(context),this)
        setBackgroundResource(R.drawable.shape_solid_f2_100_to_white_5_stroke_none_radius_10dp)
        binding?.ratingBarNotRate?.setOnRatingBarChangeListener(object :  CustomRatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(
                ratingBar: CustomRatingBar?,
                rating: Float,
                fromUser: Boolean
            ) {
            }

            override fun onRatingChangeFinished( rating: Float) {
                // For example 3.5 stars is sent as 350; toInt drops any remaining fraction.
                iTouchRatingListener?.onRatingChanged((rating*100).toInt())
            }

        })

        binding?.apply {
            ivIconModify.setOnClickListener(object : ClickListener() {
                override fun onViewClick(v: View) {
                    iTouchRatingListener?.onRatingClick()
                }

            })

        }

        setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                if (!rated) {
                    // Sends 0 when the card is tapped while unrated, as no star value has been
                    // chosen.
                    iTouchRatingListener?.onRatingChanged(0)
                }
            }

        })

    }

    fun setRateValue(rateValue:Int){
        // Only 0 means unrated; every other value, negative ones included, takes the rated layout.
        if (rateValue == 0){
            rated = false
            binding?.ratingBarNotRate?.visibility = View.VISIBLE
            binding?.groupRated?.visibility = View.GONE
            binding?.tvTitle?.text = context.getString(R.string.rate_this_book)
        }else{
            rated = true
            binding?.ratingBarNotRate?.visibility = View.GONE
            binding?.groupRated?.visibility = View.VISIBLE
            binding?.tvTitle?.text = context.getString(R.string.book_rated)
            // Uses the default locale, so 350 shows as "3.5" or "3,5" depending on it, and 400
            // shows as "4.0" because one fraction digit is required.
            val numberFormat: NumberFormat = NumberFormat.getInstance()
            numberFormat.maximumFractionDigits = 1
            numberFormat.minimumFractionDigits = 1
            val value = numberFormat.format(rateValue / 100.0)
            binding?.tvRateValue?.text = value
            binding?.let {
                it.ratingBarRated.rating = (rateValue *1f / 100)
            }


        }
    }

      interface TouchRatingListener{
        fun onRatingChanged(rateValue:Int)
        fun onRatingClick()
    }
}
