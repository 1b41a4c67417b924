/*
 * Builds a rounded card by inflating an invite header layout and one task row into this vertical
 * LinearLayout, then shows a daily task's reward and description in that row. The operate frame
 * gets its click listener once in init, and setData only flips its enabled state, alpha and label,
 * so a completed task dims the button and stops it from opening the invite-friends screen.
 */
package com.pelnoren.audiobook.widget.reward

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.user.TaskCenterInfo
import app.util.DensityUtils
import com.pelnoren.audiobook.controller.activity.user.UserInviteFriendsActivity
import com.mayday.readit.R
import listener.ClickListener

/** 邀请有礼 **/
class RewardInviteView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var itemView: View? = null
    private var rewardAmountView: TextView? = null
    private var taskContentView: TextView? = null
    private var operateLayout: FrameLayout? = null
    private var operateDescView: TextView? = null

    init {
        setBackgroundResource(R.drawable.shape_solid_white_to_1c1c27_radius_15)
        setPadding(0, 0, 0, DensityUtils.dpToPx(10f))
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_reward_invite, this)
        // Inflating with a root attaches the layout and returns the root, so itemView is this view
        // itself and the lookups below search both inflated layouts.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_reward_task, this)
        itemView?.apply {
            rewardAmountView = findViewById(R.id.tv_reward_amount)
            taskContentView = findViewById(R.id.tv_task_content)
            operateDescView = findViewById(R.id.tv_operate_desc)
            operateLayout = findViewById<FrameLayout?>(R.id.fl_operate)?.apply {
                setOnClickListener(InviteClickListener(context))
            }
        }
    }

    fun setData(task: TaskCenterInfo.DailyTask) {
        rewardAmountView?.text = task.rewardDescription.toString()
        taskContentView?.text = task.description
        // A doneStatus of 1 counts as completed; any other value re-enables the button and
        // restores full alpha, so reusing the card for a new task resets both.
        if (task.doneStatus == 1) {
            operateLayout?.apply {
                alpha = 0.5f
                isEnabled = false
            }
            operateDescView?.text = context.getString(R.string.reward_operate_completed)
        } else {
            operateLayout?.apply {
                isEnabled = true
                alpha = 1f
            }
            operateDescView?.text = context.getString(R.string.reward_operate_go)
        }
    }

    class InviteClickListener(private val context: Context): ClickListener() {

        override fun onViewClick(view: View?) {
            context.startActivity(Intent(context, UserInviteFriendsActivity::class.java))
        }

    }

}
