/*
 * Drives a reading-time reward widget. bind takes a ReadTimeTask and does one of three things: it
 * hides the group, it shows static progress and bonus text, or, when a reward is pending, it plays
 * a chained animation on the RewardTimeView. updateProgress and addProgress push progress into the
 * view as a fraction of maxProgress. The busy flag is shared by those setters and the animation
 * chain, so progress pushed while that chain runs is dropped. Every view use is null-guarded, so a
 * missing view only skips its own part.
 */
package app.filecache2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import app.user.ReadTimeTask
import app.util.DensityUtils
import com.pelnoren.audiobook.widget.reward.RewardTimeView
import com.mayday.readit.R
import resource.ResourceUtils
import task.DelayedTask
import task.TaskCallback

class RewardPanel(
    val context: AppCompatActivity,
    val rewardGroup: Group?,
    val backgroundView: View?,
    val timeView: RewardTimeView?,
    val bonusTextTop: TextView?,
    val bonusTextBottom: TextView?
) {

    /**
     * Set from isDone == 1 in bind. A finished task makes canShowReward false even while the group
     * is visible.
     */
    private var finished = false

    /**
     * Uses the same units as maxProgress. The view receives progress / maxProgress, so 50 of 200
     * gives 0.25.
     */
    private var progress = 0
    /**
     * bind overwrites this from info.progress, so the default applies only until bind is called.
     */
    private var maxProgress = 200

    private var animatorSet: AnimatorSet? = null
    /**
     * True from the start of playRewardAnimation until one of its end callbacks clears it. It
     * stays false when timeView is null, because the animation is then skipped.
     */
    private var busy = false

    /**
     * Lazy, so the array is built once, on the first fade-out in playRewardAnimation, from the
     * constructor's views.
     */
    private val alphaViews by lazy {
        AlphaViewGroup(
            arrayOf(
                backgroundView, timeView, bonusTextTop, bonusTextBottom
            )
        )
    }

    // setAlpha is looked up by name through ObjectAnimator's "alpha" property
    class AlphaViewGroup(val views: Array<View?>) {
        /**
         * Null entries are skipped, so the fade works with any subset of views present.
         */
        fun setAlpha(alpha: Float) {
            views.forEach { v -> v?.let { it.alpha = alpha } }
        }
    }

    /**
     * Only moves forward. With 80 stored, a call with 60 is ignored. A zero maxProgress skips the
     * view update, so no division by zero happens here.
     */
    fun updateProgress(progress: Int) {
        if (busy) {
            return
        }
        if (maxProgress > 0 && progress >= this.progress) {
            this.progress = progress
            timeView?.setPercent(progress / maxProgress.toFloat())
        }
    }

    /**
     * Adds a delta and returns whether the target was reached. From 190 of 200, adding 30 gives
     * 220, which is clamped to 200 (percent 1.0), and the call returns true. From 170, adding
     * exactly 30 lands on 200 without exceeding it, so the call returns false; the next call then
     * returns true through the final branch. While busy, it returns false and changes nothing.
     */
    fun addProgress(addProgress: Int): Boolean {
        if (busy) {
            return false
        }
        if (progress < maxProgress) {
            var arrived = false
            progress += addProgress
            if (progress > maxProgress) {
                progress = maxProgress
                arrived = true
            }
            if (maxProgress > 0 && maxProgress >= progress) {
                timeView?.setPercent(progress / maxProgress.toFloat())
            }
            return arrived
        }
        return true
    }

    fun canShowReward(): Boolean {
        // Returns false when rewardGroup is null, when the group is not visible, or when the task
        // is finished.
        return rewardGroup?.let { it.visibility == View.VISIBLE && !finished } ?: false
    }

    fun applyTheme() {
        backgroundView?.background =
            ResourceUtils.getDrawable(context, R.drawable.shape_solid_black_5_to_white_15_stroke_none_radius_15dp)
        val textColor = ResourceUtils.getColor(context, R.color.color_black_to_white_70)
        bonusTextTop?.setTextColor(textColor)
        bonusTextBottom?.setTextColor(textColor)
        timeView?.updateTheme()
    }

    fun bind(info: ReadTimeTask) {
        // finished and maxProgress are set before branching, so canShowReward and the
        // updateProgress below already use the new task's values.
        finished = info.isDone == 1
        this.maxProgress = info.progress
        if (info.reward > 0) {
            //有新的未领取的奖励
            playRewardAnimation(info)
        } else if (info.isDone == 1 && info.isClaim == 1) {
            // The task is done and claimed, so nothing is left to show.
            rewardGroup?.visibility = View.GONE
        } else {
            rewardGroup?.visibility = View.VISIBLE
            // The bottom text is only revealed by the auto-claim float-up animation, so it starts
            // hidden here.
            bonusTextBottom?.visibility = View.GONE
            setBonusText(bonusTextTop, info.currentReward)
            setBonusText(bonusTextBottom, info.currentReward)
            // Assigned directly rather than through updateProgress, so the forward-only check
            // cannot reject a lower value from a new task. The updateProgress call below then
            // passes, because the two values are equal.
            progress = info.currentProgress
            if (info.isDone == 1) {
                timeView?.showFinished()
            } else {
                updateProgress(progress)
            }
        }
    }

    private fun setBonusText(view: TextView?, reward: Int) {
        view?.let {
            it.text = it.context.getString(R.string.read_time_reward_bonus, reward)
        }
    }

    /**
     * Runs in stages. First the time view fills to 1, then the gift icon plays, then the tick.
     * After that comes either the auto-claim float-up with an optional fade-out, or a direct reset
     * path. The fill duration scales with what is left: with selectPercent 0.6 it is 1500 × 0.4 =
     * 600.
     */
    private fun playRewardAnimation(readTimeTask: ReadTimeTask) {
        timeView?.let {
            busy = true
            it.animatePercent(
                1f,
                (1500L * (1 - it.selectPercent)).toLong()
            ) {
                animatorSet = AnimatorSet()
                val animator1 = ObjectAnimator.ofFloat(it, "giftIconPercent", 0f, 1f).apply {
                    duration = 320
                }
                val animator2 = ObjectAnimator.ofFloat(it, "tickShowPercent", 0f, 1f).apply {
                    duration = 240
                }
                animatorSet?.let { animator ->
                    animator.play(animator1).before(animator2)
                    animator.start()
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationEnd(animator: Animator) {
                            // Because of the null check on bonusTextBottom, an auto-claim task
                            // without that view falls through to the else branch.
                            if (readTimeTask.isAutoClaim && bonusTextBottom != null) {
                                //自动领取才展示这个效果
                                bonusTextBottom?.let { view ->
                                    view.visibility = View.VISIBLE
                                    // Moves the text up by 23dp while fading it from 0.3 to 0 over
                                    // 680.
                                    val animator = ObjectAnimator.ofPropertyValuesHolder(
                                        view,
                                        PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtils.dpToPxF(23f)),
                                        PropertyValuesHolder.ofFloat("alpha", 0.3f, 0f)
                                    ).apply {
                                        duration = 680
                                    }
                                    animator.start()
                                    animator.addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animator: Animator) {
                                        }

                                        override fun onAnimationRepeat(animator: Animator) {
                                        }

                                        override fun onAnimationEnd(animator: Animator) {
                                            // busy is cleared here, so updateProgress and
                                            // addProgress accept values again from this point on.
                                            busy = false
                                            it.reset()
                                            // The view's translation and alpha are put back, so
                                            // the next auto-claim float starts from its original
                                            // position.
                                            bonusTextBottom?.let { view ->
                                                view.visibility = View.GONE
                                                view.translationY = 0f
                                                view.alpha = 1f
                                            }
                                            if (readTimeTask.isDone == 1) {
                                                // For a finished task, the whole widget fades out
                                                // through AlphaViewGroup's setAlpha, and the group
                                                // is hidden afterwards.
                                                val animator = ObjectAnimator.ofFloat(alphaViews, "alpha", 1f, 0f).apply {
                                                    duration = 440
                                                }
                                                animator.addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationStart(animator: Animator) {
                                                    }

                                                    override fun onAnimationRepeat(animator: Animator) {
                                                    }

                                                    override fun onAnimationEnd(animator: Animator) {
                                                        rewardGroup?.let { group ->
                                                            group.visibility = View.GONE
                                                            // Alpha is restored to 1 after hiding, so a later
                                                            // bind that shows the group again does not display
                                                            // transparent views.
                                                            alphaViews.setAlpha(1f)
                                                        }
                                                    }

                                                    override fun onAnimationCancel(animator: Animator) {
                                                    }
                                                })
                                                animator.start()
                                            } else {
                                                // For an unfinished task, the next stage's target
                                                // and current progress are loaded. A progress of 0
                                                // leaves the view in its reset state.
                                                maxProgress = readTimeTask.progress
                                                progress = readTimeTask.currentProgress
                                                if (progress > 0) {
                                                    it.setPercent(progress / maxProgress.toFloat())
                                                }
                                                setBonusText(bonusTextTop, readTimeTask.currentReward)
                                                setBonusText(bonusTextBottom, readTimeTask.currentReward)
                                            }
                                        }

                                        override fun onAnimationCancel(animator: Animator) {
                                        }
                                    })
                                }
                            } else {
                                // Non-auto-claim path: busy is cleared right after the tick
                                // animation, and no float-up plays.
                                busy = false
                                setBonusText(bonusTextTop, readTimeTask.currentReward)
                                setBonusText(bonusTextBottom, readTimeTask.currentReward)
                                // A finished task skips the refill, so the view keeps its full,
                                // ticked state.
                                if (readTimeTask.isDone != 1) {
                                    //这里模拟一个进度填充的动画
                                    DelayedTask(0, object : TaskCallback {
                                        // The reset and refill run only after the 680 passed to
                                        // startDelayed, the same number as the auto-claim float
                                        // duration. Until then the view keeps its full, ticked
                                        // state.
                                        override fun onExecute(task: DelayedTask?, what: Int, vararg args: Any?) {
                                            it.reset()
                                            maxProgress = readTimeTask.progress
                                            progress = readTimeTask.currentProgress
                                            if (progress > 0) {
                                                it.setPercent(progress / maxProgress.toFloat())
                                            }
                                        }
                                    }).startDelayed(680)
                                }
                            }
                        }

                        override fun onAnimationCancel(animator: Animator) {}
                    })
                }
            }
        }
    }
}
