/*
 * Reading-screen gift pack card that shows prices, coin counts, a title and an hours, minutes and
 * seconds countdown to mExpireTime, drawn with night resources when the nightMode attribute is
 * set. bindData fills the texts and calls refreshCountdown, which works out the remaining seconds,
 * makes sure a one-second CountdownTimer is running and posts a global event when the count
 * reaches zero. Each timer tick calls refreshCountdown again, but only while the view is shown.
 * Attaching starts the timer and detaching cancels it; a tap passes the bound info to up to three
 * listeners.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import resource.ResourceUtils
import app.dialog.EpisodeSelector
import app.event2.GlobalEventBus
import app.util.AppLogger
import app.util.CountdownTimer
import app.util.TimeUtils
import listener.ClickListener
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.mayday.readit.R
import kotlin.math.max
import read.chapter.adapter.ChapterListAdapter

class MeldeLorReadView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Null until bindData runs, and taps do nothing while it is null.
     */
    var mMeldeLorInfo: MeldeLorInfo? = null
    /**
     * On a tap, each of these three listeners that is set receives the same info, in the order
     * written.
     */
    var optionListener: ChapterListAdapter.ChapterListener? = null
    var episodeListener: EpisodeSelector.EpisodeListener? = null
    var iMeldeLorListener: MeldeLorClickListener? = null
    private var bgImage: ImageView? = null
    private var titleText: TextView? = null
    private var hourText: TextView? = null
    private var hourDividerText: TextView? = null
    private var minuteText: TextView? = null
    private var minuteDividerText: TextView? = null
    private var secondText: TextView? = null
    private var titleSaveText: TextView? = null
    private var titleSaveNumText: TextView? = null
    private var originBg: LinearLayout? = null
    private var coinNumOriginText: TextView? = null
    private var originDashLine: View? = null
    private var priceOriginText: TextView? = null
    private var discountBg: ImageView? = null
    private var guideDiscount: View? = null
    private var discountDashLine: View? = null
    private var coinNumDiscountText: TextView? = null
    private var priceDiscountText: TextView? = null
    private var dropIcon: ImageView? = null

    /**
     * Absolute expiry in server-time seconds; zero or a past value makes the remaining count zero.
     */
    var mExpireTime = 0L
    private var rootView: View? = null
    private var countdownTimer: CountdownTimer? = null
    /**
     * Read only once from the styleable in init; setting it to true later makes applyTheme do
     * nothing, because mNightContext was never created.
     */
    var nightMode: Boolean = false
    var mNightContext: Context? = null

    /**
     * Used only in debug log messages.
     */
    var chapterName = ""

    init {
        if (attrs != null) {
            val styles = context.obtainStyledAttributes(attrs, R.styleable.MeldeLorReadView)
            // Index 0 is the first entry of StyleableIds.MeldeLorReadView.
            nightMode = styles.getBoolean(0, false)
            styles.recycle()
        }
        rootView =
            LayoutInflater.from(context).inflate(R.layout.view_gift_bag_read, this)

        rootView?.let {
            bgImage = it.findViewById(R.id.iv_bg)
            titleText = it.findViewById(R.id.tv_title)
            hourText = it.findViewById(R.id.tv_time_hour)
            hourDividerText = it.findViewById(R.id.tv_time_divid_hour)
            minuteText = it.findViewById(R.id.tv_time_minute)
            minuteDividerText = it.findViewById(R.id.tv_time_divid_minute)
            secondText = it.findViewById(R.id.tv_time_second)
            titleSaveText = it.findViewById(R.id.tv_title_save)
            titleSaveNumText = it.findViewById(R.id.tv_title_save_num)
            originBg = it.findViewById(R.id.view_bg_origin)
            coinNumOriginText = it.findViewById(R.id.tv_coin_num_origin)
            originDashLine = it.findViewById(R.id.view_dash_line_origin)
            priceOriginText = it.findViewById(R.id.tv_price_origin)
            discountBg = it.findViewById(R.id.iv_bg_discount)
            guideDiscount = it.findViewById(R.id.view_guide_discount)
            discountDashLine = it.findViewById(R.id.view_dash_line_discount)
            coinNumDiscountText = it.findViewById(R.id.tv_coin_num_discount)
            priceDiscountText = it.findViewById(R.id.tv_price_discount)
            dropIcon = it.findViewById(R.id.iv_icon_drop)
        }
        priceOriginText?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        setOnClickListener(object : ClickListener() {
            override fun onClick(v: View) {
                mMeldeLorInfo?.let {
                    optionListener?.onMeldeLorSelected(it)
                    episodeListener?.onMeldeLorSelected(it)
                    iMeldeLorListener?.onClick(it)
                }
            }
        })
        if (nightMode) {
            // Only uiMode is overridden, so drawables and colours fetched through this context in
            // applyTheme resolve their night variants.
            mNightContext = context.createConfigurationContext(Configuration().apply {
                uiMode = Configuration.UI_MODE_NIGHT_YES
            })
        }
        // Must run after inflation and after mNightContext is set, so the views exist and the
        // right context is chosen.
        applyTheme()
    }

    private fun stopTimer() {
        countdownTimer?.stop()
        countdownTimer = null
    }

    private fun startTimer() {
        // The timer is reused and started only when not running, so refreshCountdown can call this
        // every second without restarting it.
        if (countdownTimer == null) {
            countdownTimer = CountdownTimer(1000L) {
                // A hidden view keeps its timer ticking but skips the refresh.
                if (isShown) {
                    refreshCountdown()
                }
            }
        }
        if (countdownTimer?.isRunning == false) {
            countdownTimer?.start()
        }
    }

    fun formatTime(time: Long): String {
        // Pads single digits: 7 gives "07" and 12 gives "12".
        return if (time <= 9) "0${time}" else "$time"
    }

    fun bindData(meldeLorInfo: MeldeLorInfo, chapterName: String) {

        this.mMeldeLorInfo = meldeLorInfo
        this.chapterName = chapterName

        titleSaveNumText?.text = meldeLorInfo.discountText
        priceOriginText?.text = meldeLorInfo.originPrice
        priceDiscountText?.text = meldeLorInfo.giftPriceText
        coinNumDiscountText?.text = meldeLorInfo.originCoin.toString()
        coinNumOriginText?.text = meldeLorInfo.originCoin.toString()
        titleText?.text = meldeLorInfo.titleText
        // Read as an absolute expiry, just as refreshCountdown compares it with server time.
        mExpireTime = meldeLorInfo.floatWindowCountdown.toLong()
        // refreshCountdown only acts while visible, so a hidden view gets the new texts but no
        // countdown.
        refreshCountdown()
    }

    fun refreshCountdown() {
        // Invisible or gone views skip everything, including starting the timer.
        if (visibility == VISIBLE) {
            AppLogger.logDebug(
                "log_gift",
                "--->$chapterName-->${isActivated}--->${isAttachedToWindow}--->${isFocused}--->${isShown}"
            )
            // Clamped at zero; for example, expiry 10000 and server time 6339 leave 3661 seconds,
            // shown as 01:01:01.
            val counter = max(0L, mExpireTime - TimeUtils.getServerTimeSeconds())
            if (counter == 0L) {
                // cancel, unlike stopTimer, keeps the timer object, so a later startTimer reuses
                // it; every call that finds zero posts the event again.
                countdownTimer?.cancel()
                GlobalEventBus.postGlobal(3)
            } else {
                startTimer()
            }
            // The view hides at zero only when it is also detached and not shown; on screen it
            // stays showing 00:00:00.
            if (counter == 0L && !isAttachedToWindow && !isShown) {
                visibility = GONE
            } else {
                // Seconds and minutes wrap at 60, while hours do not wrap, so 90000 seconds shows
                // 25 hours.
                val second: Long = counter % 60
                val minute: Long = counter / 60 % 60
                val hour: Long = counter / 3600
                hourText?.text = formatTime(hour)
                minuteText?.text = formatTime(minute)
                secondText?.text = formatTime(second)
            }
        }
    }

    fun applyTheme() {
        // When nightMode is true but mNightContext is null, ctx is null and no theming happens.
        val ctx = if (nightMode) mNightContext else context
        if (ctx != null) {
            bgImage?.setImageDrawable(ResourceUtils.getDrawable(ctx, R.drawable.bg_read_giftpack))
            originBg?.background =
                ResourceUtils.getDrawable(
                    ctx,
                    R.drawable.shape_solid_fff9fc_to_e5b2ff_50_stroke_none_radius_10dp
                )
            discountBg?.setImageDrawable(
                ResourceUtils.getDrawable(
                    ctx,
                    R.drawable.read_giftpack_discount
                )
            )
            dropIcon?.setImageDrawable(ResourceUtils.getDrawable(ctx, R.drawable.read_giftpack_drop))
            titleSaveText?.setTextColor(
                ResourceUtils.getColor(
                    ctx,
                    R.color.color_c22171_to_8d37c9
                )
            )
            titleSaveNumText?.setTextColor(
                ResourceUtils.getColor(
                    ctx,
                    R.color.color_c22171_to_8d37c9
                )
            )
            coinNumOriginText?.setTextColor(
                ResourceUtils.getColor(
                    ctx,
                    R.color.color_cc9cb4_to_964aa1_80
                )
            )
            priceOriginText?.setTextColor(
                ResourceUtils.getColor(
                    ctx,
                    R.color.color_cc9cb4_to_964aa1_80
                )
            )
        }
    }

    /**
     * Drops the timer; afterwards bindData starts a countdown only once the caller has made the
     * view visible again.
     */
    fun hide() {
        stopTimer()
        visibility = GONE
    }

    override fun detachAllViewsFromParent() {
        super.detachAllViewsFromParent()
        AppLogger.logDebug("log_gift_window", "--->$chapterName--detachAllViewsFromParent--->")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        try {
            val counter = max(0L, mExpireTime - TimeUtils.getServerTimeSeconds())
            // An offer that expired while the view was detached is hidden as soon as the view is
            // attached again.
            if (counter == 0L && visibility != GONE) {
                visibility = GONE
            }
            if (counter > 0L) {
                // Reuses the timer that onDetachedFromWindow cancelled, starting it if it is not
                // running.
                startTimer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppLogger.logDebug("log_gift_window", "--->$chapterName--onAttachedToWindow--->")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The timer is cancelled but kept, so reattaching can restart the same object.
        countdownTimer?.cancel()
        AppLogger.logDebug("log_gift_window", "--->$chapterName--onDetachedFromWindow--->")
    }

    interface MeldeLorClickListener{
        fun onClick(meldeLorInfo: MeldeLorInfo)
    }
}
