/*
 * Small stateless helpers for the reader. They compute line height from a paint and layout, apply
 * VIP coin discounts read from the user config, check whether a chapter page is payable, and map
 * speed gears to pixel sizes.
 */
package app.filecache2

import android.text.StaticLayout
import android.text.TextPaint
import app.config.AppConfig
import app.user.GearConfig
import app.util.CountFormatter
import app.util.DensityUtils
import com.pelnoren.audiobook.model.ChapterItemDetail

object ReadTextMetrics {

    @JvmStatic
    fun getLineHeight(paint: TextPaint?, layout: StaticLayout?): Float {
        if (paint == null || layout == null) {
            return 0f
        }
        // Multiplier times font spacing plus added pixels: 1.5 × 40 + 6 = 66. Null input yields 0.
        return layout.spacingMultiplier * paint.fontSpacing + layout.spacingAdd
    }

    @JvmStatic
    fun applyVipDiscount(coin: Int): Int {
        if (!AppConfig.user().isVipDiscountEnabled) {
            return coin
        }
        return applyDiscountDown(coin)
    }

    @JvmStatic
    fun applyDiscountDown(amount: Int): Int {
        // vipDiscount is multiplied with the amount as strings and converted with toInt; a result
        // of 0 or less becomes 1, so a discounted price never drops below one.
        val newCoin =
            CountFormatter.multiplyStrings(amount.toString(), AppConfig.user().vipDiscount)
        val cost = newCoin.toInt()
        return if (cost > 0) cost else 1
    }

    @JvmStatic
    fun isPayableDetail(detail: ChapterItemDetail?): Boolean {
        if (detail == null) {
            return false
        }
        return detail.lockStatus != 1 &&
            detail.status == 3 &&
            (detail.isVisible || detail.position == 0)
    }

    @JvmStatic
    fun resolveFontSize(speeds: GearConfig?, selectedGear: Int): Int {
        return when (selectedGear) {
            1 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed1?.toFloat() ?: 0F) * 0.78F)
            2 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed2?.toFloat() ?: 0f) * 0.78F)
            3 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed3?.toFloat() ?: 0f) * 0.78F)
            4 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed4?.toFloat() ?: 0f) * 0.78F)
            5 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed5?.toFloat() ?: 0f) * 0.78F)
            6 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed6?.toFloat() ?: 0f) * 0.78F)
            7 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed7?.toFloat() ?: 0f) * 0.78F)
            8 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed8?.toFloat() ?: 0f) * 0.78F)
            9 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed9?.toFloat() ?: 0f) * 0.78F)
            10 -> DensityUtils.dpToPx((speeds?.gearSpeedMap?.speed10?.toFloat() ?: 0f) * 0.78F)
            else -> 0
        }
    }
}
