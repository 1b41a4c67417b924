/*
 * Shows a week of check-in days, a check-in button that pulses while today is still open, and an
 * ad button while the advert allows more plays. setData, refresh, setUnityAdEndInfo and both
 * check-in replies all go through bind, which rebuilds the day cells and both buttons from data.
 * checkIn calls TaskApi one request at a time; the reply becomes data with the previous advert
 * kept, and the listener hears the outcome.
 */
package com.pelnoren.audiobook.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.user.CheckinInfo
import app.user.PlayRewardConfig
import app.user.TaskApi
import app.util.ToastUtils
import checkin.CheckInData
import com.mayday.readit.R

/**
 * The reward page's check-in card: one [CheckInContentView] per day of the week, a check-in
 * button for today and, when the server offers it, a button to watch a Unity ad for more coupons.
 */
class DailyCheckInView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface DailyCheckInListener {
        /** Today's check-in finished: [rewardCount] coupons were given, [nextReward] come tomorrow. */
        fun onCheckInComplete(success: Boolean, rewardCount: Int, nextReward: Int)

        /** The ad button was tapped. */
        fun onRetryUnityAd()
    }

    private val dayRow: LinearLayout
    private val checkInButton: TextView
    private val adButton: TextView
    private var listener: DailyCheckInListener? = null
    private var data: CheckinInfo? = null
    private var pulse: ObjectAnimator? = null
    /**
     * Set from the tap until a reply arrives; bind reads it, so a rebind during the request cannot
     * enable the button.
     */
    private var checkingIn = false
    private val taskApi by lazy { TaskApi() }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_daily_check_in, this, true)
        dayRow = findViewById<LinearLayout>(R.id.ll_check_in_days)!!
        checkInButton = findViewById<TextView>(R.id.tv_check_in)!!
        adButton = findViewById<TextView>(R.id.tv_check_in_ad)!!
        checkInButton.setOnClickListener { checkIn() }
        adButton.setOnClickListener {
            // The button is disabled on tap; showError, or a bind that still offers the ad,
            // enables it again.
            adButton.isEnabled = false
            listener?.onRetryUnityAd()
        }
    }

    fun setCheckInCallBack(listener: DailyCheckInListener?) {
        this.listener = listener
    }

    fun setData(info: CheckinInfo?) {
        data = info
        bind()
    }

    /** Draws the last data again, e.g. after an ad was watched. */
    fun refresh() {
        bind()
    }

    /** An ad could not be loaded or shown: the ad button can be tapped again. */
    fun showError() {
        adButton.isEnabled = true
        ToastUtils.showToast(R.string.check_in_ad_failed)
    }

    /** After an ad was watched: its play counts now come from the reward answer. */
    fun setUnityAdEndInfo(config: PlayRewardConfig) {
        data?.getAdvert()?.let {
            it.playTimes = config.getPlayTimes()
            it.maxPlayTimes = config.getMaxPlayTimes()
        }
        bind()
    }

    fun stopAnimation() {
        pulse?.cancel()
        pulse = null
        checkInButton.scaleX = 1f
        checkInButton.scaleY = 1f
    }

    private fun bind() {
        val info = data
        val days = info?.getDays()
        // Days are numbered from 1 in list order and matched against getDayOfWeek; with no data
        // today is 0 and no day matches.
        val today = info?.getDayOfWeek() ?: 0
        dayRow.removeAllViews()
        var checkedToday = false
        days?.forEachIndexed { index, day ->
            val dayNumber = index + 1
            val item = CheckInData(dayNumber, day.isCheckedIn(), day.getCoupon())
            if (dayNumber == today) {
                checkedToday = item.hasCheckin
            }
            val cell = CheckInContentView(context, null)
            cell.bind(item, today)
            dayRow.addView(cell, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        // The button is live only with data, today not yet checked in and no request running; for
        // example, null info shows the not-done text on a disabled button.
        checkInButton.isEnabled = info != null && !checkedToday && !checkingIn
        checkInButton.setText(if (checkedToday) R.string.check_in_done else R.string.check_in_now)
        if (checkInButton.isEnabled) startAnimation() else stopAnimation()

        val advert = info?.getAdvert()
        // For example, 3 plays out of a maximum of 3 hides the button.
        if (advert != null && advert.isEnabled() && advert.isDisplay() && advert.playTimes < advert.getMaxPlayTimes()) {
            adButton.visibility = View.VISIBLE
            adButton.isEnabled = true
            adButton.text = context.getString(R.string.check_in_watch_ad, advert.getPlayReward())
        } else {
            adButton.visibility = View.GONE
        }
    }

    private fun startAnimation() {
        // Keeps a single animator. scaleY follows scaleX on each frame, so the button pulses
        // evenly between 1 and 1.06 until stopAnimation cancels it and resets the scale.
        if (pulse != null) return
        pulse = ObjectAnimator.ofFloat(checkInButton, "scaleX", 1f, 1.06f).apply {
            duration = 600
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { checkInButton.scaleY = checkInButton.scaleX }
            start()
        }
    }

    private fun checkIn() {
        if (checkingIn) return
        checkingIn = true
        checkInButton.isEnabled = false
        stopAnimation()
        taskApi.checkIn(context, { result ->
            checkingIn = false
            // The advert of the previous data is copied onto the reply, which keeps the advert's
            // play counts.
            data = result.also { it.setAdvert(data?.getAdvert()) }
            bind()
            val days = result.getDays()
            val today = result.getDayOfWeek()
            // Day N sits at index N-1, so index today holds tomorrow; for example, today 3 reads
            // day 4. On the last day, or with no days, 0 is reported.
            val next = days?.getOrNull(today)?.getCoupon() ?: 0
            listener?.onCheckInComplete(true, result.getCoupon(), next)
        }, { _, _ ->
            checkingIn = false
            bind()
            listener?.onCheckInComplete(false, 0, 0)
        })
    }
}
