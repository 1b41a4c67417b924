/*
 * Draws one day cell of a check-in strip; bind styles the cell by comparing its day with today and
 * shows the coupon amount. Today gets the highlight background and colours, with a tick if checked
 * in and a heart otherwise. Past days get muted colours, with a half-transparent tick if checked
 * in or a grey heart if not. Future days always show the heart. onMeasure forces the width so that
 * four cells share the screen width.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import checkin.CheckInData
import app.util.DensityUtils
import com.mayday.readit.R
import screen.ScreenUtil
import resource.ResourceUtils

class CheckInContentView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var rootView: View?=null

    private var amountText:TextView?=null
    private var dayNameText:TextView?=null
    private var tickIcon:ImageView?=null
    private var bgView:View?=null

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_check_in_content,this)
        rootView?.apply {
            amountText = findViewById(R.id.tv_sign_amount)
            dayNameText = findViewById(R.id.tv_day_name)
            tickIcon = findViewById(R.id.iv_tick_icon)
            bgView = findViewById(R.id.view_bg)
        }
    }

    fun bind(info:CheckInData, today:Int){
        // Reset on every bind because only the past checked-in case lowers alpha; a reused cell
        // would otherwise keep 0.5.
        tickIcon?.alpha = 1f
        if (info.day == today) {
            dayNameText?.text = context.resources.getString(com.mayday.readit.R.string.checkin_today)
            bgView?.setBackgroundResource(com.mayday.readit.R.drawable.shape_solid_ffebf2_to_ff3c7e_10_stroke_none_radius_15dp)
            dayNameText?.setTextColor(ResourceUtils.getColor(context, com.mayday.readit.R.color.color_ff3c7e))
            amountText?.setTextColor(ResourceUtils.getColor(context, com.mayday.readit.R.color.color_ff3c7e))
            tickIcon?.setImageResource(if (info.hasCheckin) com.mayday.readit.R.drawable.sign_icn_tick else com.mayday.readit.R.drawable.sign_icn_love_big)
        } else {
            // The day number is passed as the format argument of the day title string.
            dayNameText?.text = context.resources.getString(com.mayday.readit.R.string.checkin_day_title, info.day)
            bgView?.setBackgroundResource(com.mayday.readit.R.drawable.shape_solid_f7_100_to_f7_3_stroke_none_radius_15dp)
            // Past and future days get different colours here; day equal to today is handled in
            // the branch above.
            dayNameText?.setTextColor(ResourceUtils.getColor(context, if (info.day < today) com.mayday.readit.R.color.color_2d_50_to_white_30 else com.mayday.readit.R.color.color_2d_80_to_white_30))
            amountText?.setTextColor(ResourceUtils.getColor(context, if (info.day < today) com.mayday.readit.R.color.color_bb_100_to_white_30 else com.mayday.readit.R.color.color_1f1e23_50_to_white_50))
            if (info.day > today) {
                tickIcon?.setImageResource(com.mayday.readit.R.drawable.sign_icn_love_big)
            } else {
                if (info.hasCheckin) tickIcon?.alpha = 0.5f
                tickIcon?.setImageResource(if (!info.hasCheckin) com.mayday.readit.R.drawable.sign_icn_love_big_grey else com.mayday.readit.R.drawable.sign_icn_tick)
            }
        }
        // For example a coupon of 20 shows as "+20".
        amountText?.text = "+${info.coupon}"
    }

    // Fixed width: a quarter of the screen width left after side margins and gaps
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The calculation removes 36 dp twice and three 8 dp gaps, then divides by four. For
        // example, on a 360 px wide screen at density 1: (360 - 72 - 24) / 4 = 66 px. The height
        // spec is passed on unchanged.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                ((ScreenUtil.getScreenWidth(context) - DensityUtils.dp2px(36f) * 2 - DensityUtils.dp2px(8f) * 3) / 4f).toInt(),
                MeasureSpec.EXACTLY
            ),
            heightMeasureSpec
        )
    }
}
