/*
 * Builds a horizontal banner that inflates one of two layouts, depending on whether the given
 * banner info marks the user as a VIP. It then fills a single text view with either an expiry date
 * or a benefit message read from AppConfig. Tapping the banner opens VipActivity with the banner's
 * subtitle, status and expire time; without banner info the tap does nothing.
 */
package app.webintent

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.audiobook.controller.activity.VipActivity
import com.pelnoren.audiobook.model.BannerGiftVipInfo
import app.user.PaySource
import app.util.TimeUtils
import app.config.AppConfig
import com.mayday.readit.R
import listener.ClickListener

class BannerVipView(
    context: Context,
    val bannerInfo: BannerGiftVipInfo? = null,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {
    private var bannerView: View? = null
    private var vipText: TextView? = null

    /**
     * True only when bannerInfo is present and its vipStatus equals PaySource.ME.value; a null
     * bannerInfo gives false, so the non-user layout is used.
     */
    private val isVipUser by lazy {
        bannerInfo?.vipStatus == PaySource.ME.value
    }

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.me_vip_banner_panel)
        bannerView = LayoutInflater.from(context)
            .inflate(if (isVipUser) R.layout.view_vip_banner_user else R.layout.view_vip_banner, this)
        bannerView?.let {
            vipText = it.findViewById(R.id.book_detail2_vip_tv)
        }
        setOnClickListener(object : ClickListener() {
            override fun onClicked(view: View?) {
                bannerInfo?.let { VipActivity.launch(context, it.vipSubtitle, it.vipStatus, it.expireTime) }
            }
        })
        if (isVipUser) {
            val endTime = AppConfig.getInstance().getVipEndTime()
            // An end time of zero counts as no known expiry, so the benefit text is shown instead
            // of a date.
            if (AppConfig.getInstance().isVip() && endTime != 0L) {
                vipText?.text = context.getString(R.string.user_vip_time_out, TimeUtils.formatDateOnly(endTime))
            } else {
                vipText?.text = context.getString(R.string.vip_benefit_str, AppConfig.getInstance().getVipBenefit())
            }
        } else {
            vipText?.text = context.getString(
                if (AppConfig.getInstance().isVip()) R.string.book_detail2_yes_vip else R.string.book_detail2_no_vip,
                AppConfig.getInstance().getVipBenefit())
        }
    }
}
