/*
 * Binds daily reward tasks, showing the reward amount, a progress suffix, a description and one
 * action button. The button's label and alpha come from the task's done, claim, category and
 * progress fields. Alpha 1 also serves as the enabled flag, which the click handler checks before
 * notifying the listener. A second bind path takes Int payloads and updates only the button, for
 * ad countdowns, without rebinding the whole row.
 */
package app.home

import android.view.View
import android.widget.FrameLayout
import app.user.TaskCenterInfo
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.app.base.BaseTextView
import com.mayday.readit.R
import app.util.DensityUtils
import resource.ResourceUtils
import listener.ClickListener
import adapters.BaseAdapter

class RewardTaskAdapter : BaseAdapter<Any, BaseViewHolder>(R.layout.item_reward_task) {

    /**
     * Nullable; while no listener is set, clicks on the button do nothing.
     */
    private var rewardListener: OnRewardClickListener? = null

    fun setListener(listener: OnRewardClickListener?) {
        rewardListener = listener
    }

    fun convertReward(helper: BaseViewHolder, item: TaskCenterInfo.DailyTask) {
        var str = ""
        val fl_operate = helper.getView<FrameLayout>(R.id.fl_operate)
        val tv_operate_desc = helper.getView<BaseTextView>(R.id.tv_operate_desc)
        // The counter appears only for repeatable tasks. For example, with reward 50,
        // completedTimes 2 and timesLimit 3, the amount text reads 50, the bonus string, then
        // (2/3).
        if (item.timesLimit > 1)
            str = "(${item.completedTimes}/${item.timesLimit})"
        helper.setText(R.id.tv_reward_amount, item.reward.toString() + " " + context!!.getString(R.string.bonus) + str)
            .setText(R.id.tv_task_content, item.description)

        // doneStatus 1 means the task is finished: claimStatus 1 shows the dimmed completed label,
        // and any other claim status shows the claim label at full alpha.
        if (item.doneStatus == 1) {
            if (item.claimStatus == 1) {
                fl_operate.alpha = 0.5f
                tv_operate_desc.text = context!!.getString(R.string.reward_operate_completed)
                // Drawables are cleared because a recycled holder may still show the ad icon from
                // a countdown row.
                tv_operate_desc.setCompoundDrawablesRelative(null,null,null,null)
            } else {
                fl_operate.alpha = 1f
                tv_operate_desc.text = context!!.getString(R.string.reward_operate_claim)
                tv_operate_desc.setCompoundDrawablesRelative(null,null,null,null)
            }
        }else {
            if (item.category == "watchAdvertisement") {
                // A positive progress is shown as a countdown in seconds with the ad icon, and the
                // button is dimmed so it cannot be clicked.
                if (item.progress > 0) {
                    fl_operate.alpha = 0.5f
                    tv_operate_desc.text = item.progress.toString() + "S"
                    tv_operate_desc.compoundDrawablePadding = DensityUtils.dp2px(6F)
                    tv_operate_desc.setDrawableWithBoundsSize(
                        ResourceUtils.getDrawable(context, R.drawable.public_icn_reward_play_ad)
                    )
                } else {
                    fl_operate.alpha = 1f
                    tv_operate_desc.text = context!!.getString(R.string.reward_operate_go)
                    // Padding is reset to 0 so that the 6dp gap left by a countdown row is not
                    // kept on a recycled holder.
                    tv_operate_desc.compoundDrawablePadding = 0
                    tv_operate_desc.setCompoundDrawablesRelative(null,null,null,null)
                }
            } else {
                fl_operate.alpha = 1f
                // A notification task whose reward has been granted shows the claim label even
                // though doneStatus is not 1.
                if(item.category == "notificationEnable" && item.isRewardGranted){
                    tv_operate_desc.text = context!!.getString(R.string.reward_operate_claim)
                }else {
                    tv_operate_desc.text = context!!.getString(R.string.reward_operate_go)
                }
                tv_operate_desc.setCompoundDrawablesRelative(null,null,null,null)
            }
        }

        fl_operate.setOnClickListener(object : ClickListener() {
            override fun onSingleClick(v: View?) {
                // The alpha check stands in for an enabled state: only rows left at exactly 1f
                // respond, so any row dimmed to 0.5f is inert. The position is read when the click
                // happens, not when the row is bound.
                if (fl_operate.alpha == 1F) {
                    rewardListener?.onRewardClick(helper.layoutPosition, item)
                }
            }
        })
    }

    // 带 payload 的局部刷新
    fun convertReward(
        helper: BaseViewHolder,
        item: TaskCenterInfo.DailyTask,
        payloads: List<Any>
    ) {
        super.convert(helper, item, payloads)
        // Only Int payloads are handled, and other payload types are ignored. The payload value
        // only picks the branch: the countdown text is taken from item.progress.
        for (payload in payloads) {
            if (payload is Int) {
                val fl_operate = helper.getView<FrameLayout>(R.id.fl_operate)
                val tv_operate_desc = helper.getView<BaseTextView>(R.id.tv_operate_desc)
                if (payload > 0) {
                    // The listener set during the full bind stays attached and reads alpha at
                    // click time, so the alpha set here controls whether the button can be
                    // clicked.
                    fl_operate.alpha = 0.5f
                    tv_operate_desc.text = item.progress.toString() + "S"
                    tv_operate_desc.compoundDrawablePadding = DensityUtils.dp2px(6F)
                    tv_operate_desc.setDrawableWithBoundsSize(ResourceUtils.getDrawable(context, R.drawable.public_icn_reward_play_ad))
                } else {
                    fl_operate.alpha = 1f
                    tv_operate_desc.text = context!!.getString(R.string.reward_operate_go)
                    tv_operate_desc.compoundDrawablePadding = 0
                    tv_operate_desc.setCompoundDrawablesRelative(null,null,null,null)
                }
            }
        }
    }

    public override fun convert(helper: BaseViewHolder, item: Any) {
        // Every item must be a TaskCenterInfo.DailyTask, or this cast throws.
        convertReward(helper, item as TaskCenterInfo.DailyTask)
    }

    public override fun convert(helper: BaseViewHolder, item: Any, payloads: List<Any>) {
        // This overload is used when the adapter passes payloads for a partial refresh; it sends
        // them to the payload-aware convertReward.
        convertReward(helper, item as TaskCenterInfo.DailyTask, payloads)
    }

    interface OnRewardClickListener {
        /**
         * Receives the row's layout position at click time along with the task that was bound to
         * that row.
         */
        fun onRewardClick(position: Int, item: TaskCenterInfo.DailyTask)
    }
}
