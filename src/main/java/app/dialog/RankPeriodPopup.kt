/*
 * Drop-down popup that lets the user pick a ranking period and reports it back as a period code
 * plus a localized label. The constructor sizes and inflates the popup, pre-checks the button for
 * the given period and only then attaches the change listener, which fires the callback and closes
 * the popup.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import app.databinding.RankPeriodBinding
import app.util.DensityUtils
import com.mayday.readit.R
import party.analytics.android.sdk.autotrack.Helper

/**
 *  排行榜周期选择（全部/月/周）
 *  @param context 上下文
 *  @param period 周期 {0:全部, 1:月, 2:周}
 */
class RankPeriodPopup(private val context: Context, period: Int, onChecked: (Int, String) -> Unit): PopupWindow(context) {

    private var binding: RankPeriodBinding? = null

    init {
        width = DensityUtils.dp2px(152f)
        height = DensityUtils.dp2px(170f)

        // 加载布局
        val inflater = LayoutInflater.from(context)
        binding = RankPeriodBinding.inflate(inflater)
        contentView = binding?.root
        //去阴影
        setBackgroundDrawable(ColorDrawable(0))
        // 设置可获取焦点，即触摸popupWindow其他地方会自动消失
        isFocusable = true

        // The preselection runs before the listener is attached, so it does not trigger onChecked;
        // a period outside 0 to 2 leaves no button checked.
        when (period) {
            0 -> binding?.periodGroup?.check(R.id.rb_period_all)
            2 -> binding?.periodGroup?.check(R.id.rb_period_week)
            1 -> binding?.periodGroup?.check(R.id.rb_period_month)
        }
        // A RadioGroup fires only when the selection changes, so tapping the already checked
        // period neither calls onChecked nor dismisses.
        binding?.periodGroup?.setOnCheckedChangeListener { group, checkedId ->
            Helper.trackRadioGroup(group, checkedId)
            // 周期 {0:全部, 1:月, 2:周}
            when (checkedId) {
                R.id.rb_period_all -> {
                    onChecked(0, context.getString(R.string.classify_filter_all_rank))
                    dismiss()
                }
                R.id.rb_period_month -> {
                    onChecked(1, context.getString(R.string.rank_month_list))
                    dismiss()
                }
                R.id.rb_period_week -> {
                    onChecked(2, context.getString(R.string.rank_week_list))
                    dismiss()
                }
            }
        }
    }

    /**
     * Shows below the anchor at the default drop-down position with no offset.
     */
    fun showAt(anchor: View) {
        showAsDropDown(anchor)
    }
}
