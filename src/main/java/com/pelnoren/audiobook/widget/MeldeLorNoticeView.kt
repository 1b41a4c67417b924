/*
 * Notice view that fills its texts from a MeldeLorInfo and checks the server clock once a second
 * until mExpireTime, then hides itself, notifies its listener, shows a toast and posts a global
 * event. setMeldeLorData stores the info and expiry and starts the timer; onAttachedToWindow
 * starts it again when mExpireTime is positive. Detaching, hide and expiry all stop the timer and
 * drop it, so countdownTimer is null whenever no countdown runs and the next startTimer builds a
 * fresh one.
 */
package com.pelnoren.audiobook.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ActivityTracker
import app.util.AppLogger
import app.util.CountdownTimer
import app.util.TimeUtils
import app.util.ToastUtils
import app.event2.GlobalEventBus
import app.meldelor.ConfigManager
import listener.ClickListener
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.mayday.readit.R

/**
 * Banner that shows a gift bag title and discount and hides itself once mExpireTime passes; a tap
 * opens the gift bag through ConfigManager.
 */
class MeldeLorNoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Null whenever no countdown runs, because stopTimer always clears it.
     */
    private var countdownTimer: CountdownTimer? = null
    var mMeldeLorInfo: MeldeLorInfo? = null
    private var activity: Activity? = null
    /**
     * Zero means no expiry, and onAttachedToWindow then stops any timer instead of starting one.
     */
    var mExpireTime = 0L
    /**
     * Called once per expiry, after the view has already been hidden.
     */
    var iMeldeLorListener: MeldeLorExpiredListener? = null
    private var rechargeButton: TextView? = null
    private var rootView: View? = null
    private var giftNameText: TextView? = null
    private var discountDescText: TextView? = null
    private var discountPercentText: TextView? = null

    companion object {
        private val TAG = "log_gift"
    }

    /**
     * An activity passed here is used in preference to the tracked top activity when the notice is
     * tapped.
     */
    constructor(activity: Activity?, context: Context) : this(context) {
        this.activity = activity
    }

    init {
        setBackgroundResource(R.drawable.shape_bg_gift_bag_notice)
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.view_gift_bag_notice, this)

        rootView?.let {
            rechargeButton = it.findViewById(R.id.btn_recharge)
            giftNameText = it.findViewById(R.id.tv_gift_name)
            discountDescText = it.findViewById(R.id.tv_discount_desc)
            discountPercentText = it.findViewById(R.id.tv_discount_percent)
        }

        // Taps do nothing until setMeldeLorData has supplied a non-null info.
        setOnClickListener(object : ClickListener() {
            override fun onClick(v: View) {
                mMeldeLorInfo?.let {
                    ConfigManager.getInstance().show(
                        activity ?: ActivityTracker.getTopActivity(),
                        context,
                        it
                    )
                }
            }
        })
    }

    /**
     * Reuses an existing timer, so repeated calls from attach and setMeldeLorData do not stack
     * several one-second tickers.
     */
    private fun startTimer() {
        if (countdownTimer == null) {
            countdownTimer = CountdownTimer(1000L) {
                AppLogger.logDebug(
                    TAG,
                    "${TimeUtils.getServerTimeSeconds() - mExpireTime}--isActivated--->$isActivated--isAttachedToWindow->${isAttachedToWindow}--isFocused->${isFocused}--isShown->${isShown}"
                )
                // mExpireTime and TimeUtils.getServerTimeSeconds() must be in the same unit for this
                // comparison to hold.
                if (TimeUtils.getServerTimeSeconds() >= mExpireTime) {
                    // Stopping first keeps this expiry branch from running again on later ticks.
                    stopTimer()
                    visibility = GONE
                    iMeldeLorListener?.onExpired()
                    ToastUtils.showToast(R.string.gift_invalidation_tv)
                    GlobalEventBus.postGlobal(3)
                }
            }
        }
        countdownTimer?.start()
    }

    fun stopTimer() {
        countdownTimer?.stop()
        countdownTimer = null
    }

    fun hide() {
        stopTimer()
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppLogger.logDebug(TAG, "--onAttachedToWindow--->")
        try {
            // Reattaching builds a new timer, because onDetachedFromWindow discarded the old one.
            if (mExpireTime > 0) {
                startTimer()
            } else {
                // A zero or negative expiry also clears any timer left over.
                stopTimer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppLogger.logDebug(TAG, "--onDetachedFromWindow--->")
        stopTimer()
    }

    fun setMeldeLorData(info: MeldeLorInfo?) {
        this.mMeldeLorInfo = info
        // The view becomes visible even for null info; then the texts and expiry keep their
        // earlier values and taps do nothing.
        visibility = VISIBLE
        info?.let {
            giftNameText?.text = it.titleText
            discountPercentText?.text = it.discountText
            // The value is treated as an absolute expiry and compared with server time, not added
            // to it: with expiry 1000, a server time of 999 keeps the notice and 1000 hides it.
            mExpireTime = it.floatWindowCountdown.toLong()
            // A zero or negative value leaves any running timer as it is.
            if (mExpireTime > 0) {
                startTimer()
            }
        }
    }

    interface MeldeLorExpiredListener {
        fun onExpired()
    }
}
