/*
 * Shows a titled card with a RecyclerView of daily tasks, fed through a lazily built
 * RewardTaskAdapter that diffs rows by taskId and by equality. The RecyclerView is given the
 * adapter only in setTitleAndData, so that call must come before setListData for new items to
 * appear. refreshItem and notifyTaskChanged redraw existing rows by index without replacing the
 * task objects the adapter holds.
 */
package com.pelnoren.audiobook.widget.reward

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.home.RewardTaskAdapter
import viewbinding.RewardListBinding
import app.user.TaskCenterInfo
import app.util.DensityUtils
import com.mayday.readit.R

/** 奖励列表-通用 **/
class RewardListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var binding: RewardListBinding? = null

    /**
     * The adapter is built on first access and copies taskListener at that moment, so assign
     * taskListener before the first call to setTitleAndData, setListData or the refresh methods.
     */
    private val rewardAdapter: RewardTaskAdapter by lazy {
        RewardTaskAdapter().apply {
            setListener(this@RewardListView.taskListener)
            setDiffCallback(TaskDiffCallback())
        }
    }

    var taskListener : RewardTaskAdapter.OnRewardClickListener? = null

    init {
        setBackgroundResource(R.drawable.shape_solid_white_to_1c1c27_radius_15)
        setPadding(0, 0, 0, DensityUtils.dpToPx(10f))
        orientation = VERTICAL
        binding = RewardListBinding.inflate(LayoutInflater.from(context), this).apply {
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * An empty list hides the whole card, and a non-empty list shows it again.
     */
    fun setTitleAndData(title: String, listData : MutableList<TaskCenterInfo.DailyTask>) {
        binding?.apply {
            titleView.text = title
            recyclerView.adapter = rewardAdapter
            //没数据时隐藏
            if (listData.isEmpty()) {
                // The adapter is not cleared here, so its previous items stay and can still be
                // found by notifyTaskChanged.
                this@RewardListView.visibility = View.GONE
            } else {
                this@RewardListView.visibility = View.VISIBLE
                rewardAdapter.submitItems(listData)
            }
        }
    }

    fun setListData(listData : MutableList<TaskCenterInfo.DailyTask>) {
        //没数据时隐藏
        if (listData.isEmpty()) {
            this@RewardListView.visibility = View.GONE
        } else {
            this@RewardListView.visibility = View.VISIBLE
            rewardAdapter.submitItems(listData)
        }
    }

    /**
     * 刷新条目
     */
    fun refreshItem(position: Int, payload: Any? = null) {
        // Positions out of range are ignored: with three items, 3 or -1 does nothing.
        if (rewardAdapter.items.isNotEmpty() && position in 0 until rewardAdapter.items.size) {
            rewardAdapter.notifyItemChanged(position, payload)
        }
    }

    /**
     * 更新任务
     */
    fun notifyTaskChanged(info: TaskCenterInfo.DailyTask) {
        // Finds the first row whose taskId matches; return@notify leaves forEachIndexed at the
        // match, and rows that are not DailyTask never match. Only the id of info is used, and the
        // row redraws with the item the adapter already holds.
        var position = -1
        run notify@ {
            rewardAdapter.items.forEachIndexed { index, item ->
                if ((item as? TaskCenterInfo.DailyTask)?.taskId == info.taskId) {
                    position = index
                    return@notify
                }
            }
        }
        if (position > -1) {
            refreshItem(position)
        }
    }

    /**
     * Two tasks are the same row when their taskId values match, and unchanged when equals reports
     * them equal, which decides whether DiffUtil rebinds a matched row.
     */
    private class TaskDiffCallback : DiffUtil.ItemCallback<TaskCenterInfo.DailyTask>() {
        override fun areItemsTheSame(oldItem: TaskCenterInfo.DailyTask, newItem: TaskCenterInfo.DailyTask): Boolean = idsEqual(oldItem, newItem)

        override fun areContentsTheSame(oldItem: TaskCenterInfo.DailyTask, newItem: TaskCenterInfo.DailyTask): Boolean = contentsEqual(oldItem, newItem)

        fun idsEqual(oldItem: TaskCenterInfo.DailyTask, newItem: TaskCenterInfo.DailyTask): Boolean {
            return oldItem.taskId == newItem.taskId
        }

        fun contentsEqual(oldItem: TaskCenterInfo.DailyTask, newItem: TaskCenterInfo.DailyTask): Boolean {
            return oldItem == newItem
        }
    }

}
