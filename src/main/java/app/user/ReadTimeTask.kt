/*
 * Holds a reading-time task's reward and progress counters, its done and claim flags and its claim
 * type, all read from JSON. Equality compares all seven fields, and isAutoClaim is derived from
 * the claim type.
 */
package app.user

import android.text.TextUtils
import org.json.JSONObject

/**
 * app阅读时长任务
 */
class ReadTimeTask(jo: JSONObject?) {
    var reward = 0
    var currentReward = 0
    var progress = 0
    var currentProgress = 0
    /**
     * isDone and isClaim are integers taken with optInt, so they are 0 when absent.
     */
    var isDone = 0
    var isClaim = 0
    var rewardClaimType = ""

    //任务收益自动领取
    val isAutoClaim: Boolean
        get() = TextUtils.equals(rewardClaimType, "auto")

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) return true
        // Exact class comparison makes a subclass instance or null unequal.
        if (ReadTimeTask::class.java != `object`?.javaClass) {
            return false
        }
        val task = `object` as ReadTimeTask
        if (reward != task.reward) return false
        if (currentReward != task.currentReward) return false
        if (progress != task.progress) return false
        if (currentProgress != task.currentProgress) return false
        if (isDone != task.isDone) return false
        if (isClaim != task.isClaim) return false
        if (rewardClaimType != task.rewardClaimType) return false
        return true
    }

    /**
     * The init block comes after the property initializers, so JSON values overwrite the defaults;
     * a null object leaves every counter at 0.
     */
    init {
        if (jo != null) {
            reward = jo.optInt("reward")
            currentReward = jo.optInt("currentReward")
            progress = jo.optInt("progress")
            currentProgress = jo.optInt("currentProgress")
            isDone = jo.optInt("isDone")
            isClaim = jo.optInt("isClaim")
            rewardClaimType = jo.optString("rewardClaimType")
        }
    }
}
