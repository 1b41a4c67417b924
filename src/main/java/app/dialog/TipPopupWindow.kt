/*
 * Tooltip popup that shows a text below an anchor view, with a small triangle placed past the
 * anchor's end. showTip fills the text, caps its width and positions the triangle before showing.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import app.databinding.TipPopupBinding
import screen.ScreenUtil
import app.util.DensityUtils

class TipPopupWindow(val context: Context) : PopupWindow(context) {

    /**
     * Computed once on first use: on a 1080 px wide screen at density 3, 118dp is 354 px, leaving
     * 726 px.
     */
    val maxWidth: Int by lazy {
        ScreenUtil.getScreenWidth(context) - DensityUtils.dp2px(118f)
    }

    private var binding: TipPopupBinding? = null

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // 加载布局
        val inflater = LayoutInflater.from(context)
        binding = TipPopupBinding.inflate(inflater)
        contentView = binding?.root
        //去阴影
        setBackgroundDrawable(ColorDrawable(0))
        // 设置可获取焦点，即触摸popupWindow其他地方会自动消失
        isFocusable = true
    }


    fun showTip(anchorView: View?, desc: String) {
        if (anchorView == null) {
            return
        }
        binding?.tv?.let {
            it.text = desc
            // The measured single-line width plus horizontal padding decides the cap; only a text
            // wider than maxWidth gets its view width fixed to it, so the text wraps.
            if (it.paint.measureText(desc) + it.paddingStart + it.paddingEnd > maxWidth) {
                val lp = it.layoutParams as FrameLayout.LayoutParams
                lp.width = maxWidth
                it.layoutParams = lp
            }

        }
        binding?.ivTopTriangle?.let {
            val params = it.layoutParams as FrameLayout.LayoutParams
            // The triangle starts 8dp beyond the anchor's width, measured from the popup start
            // that Gravity.START aligns with the anchor start.
            params.marginStart = anchorView.width + DensityUtils.dp2px(8f)
            it.layoutParams = params
        }
        showAsDropDown(anchorView, 0, 0, Gravity.START)
    }
}
