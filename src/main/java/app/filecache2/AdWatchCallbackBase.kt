/*
 * Measures one AdMob full-screen ad show and decides how it ends. The show callback stamps the
 * start time, the first reward or dismissal fixes the watch time, and dismissal adds the total
 * stay. A reward hands the watch time straight to onWatchFinished as rewarded. A dismissal reports
 * an unrewarded finish only if no reward came first, and sends an AdShow success event otherwise.
 * A show failure is logged, and it silences the dismissal that follows.
 */
package app.filecache2

import analytics.core.DataApi
import app.util.AppLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * 广告回调基类, 封装观看时长计算和 AdShow 上报, 子类只需实现 [onWatchFinished] 处理后续逻辑.
 */
abstract class AdWatchCallbackBase(private val unitId: String?) :
    FullScreenContentCallback(), OnUserEarnedRewardListener {

    /**
     * Set by onAdShowedFullScreenContent. Both durations subtract it, so that callback must run
     * first; otherwise they equal raw epoch milliseconds.
     */
    private var showStartTime: Long = 0L
    /**
     * Zero means not yet fixed, and markWatchDuration sets it only once. For example, a reward at
     * 15,000 ms and a dismissal at 18,000 ms leave this at 15,000.
     */
    private var watchDuration: Long = 0L
    private var stayDuration: Long = 0L
    /**
     * Set only by onAdClicked, and sent as the click field (1 or 0).
     */
    private var rewardEarned: Boolean = false
    private var lastError: AdError? = null

    abstract fun onWatchFinished(rewarded: Boolean, stayMs: Long)

    override fun onAdShowedFullScreenContent() {
        showStartTime = System.currentTimeMillis()
        AppLogger.logDebug("logAdCallback", "FullScreenContentCallback --> onAdShowedFullScreenContent")
    }

    /**
     * On dismissal, a show error suppresses reporting. A dismissal before any reward reports an
     * unrewarded finish. Otherwise a success is logged without calling onWatchFinished.
     */
    override fun onAdDismissedFullScreenContent() {
        stayDuration = System.currentTimeMillis() - showStartTime
        // Checked before markWatchDuration fills watchDuration, so it tells whether a reward came
        // earlier.
        val unrewarded = watchDuration <= 0L
        markWatchDuration()
        if (lastError == null) {
            if (unrewarded) {
                onWatchFinished(false, watchDuration)
            } else {
                reportAdShowSuccess(watchDuration, stayDuration, rewardEarned)
            }
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        lastError = adError
        reportAdShowFailure(adError)
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        markWatchDuration()
        AppLogger.logDebug("logAdCallback", "UserEarnedReward-->${rewardItem.amount}----${rewardItem.type}," +
                "$watchDuration ≈ ${watchDuration / 1000}")
        onWatchFinished(true, watchDuration)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        rewardEarned = true
    }

    private fun markWatchDuration() {
        if (watchDuration == 0L) {
            watchDuration = System.currentTimeMillis() - showStartTime
        }
    }

    private fun reportAdShowSuccess(duration: Long, stayMs: Long, earnedReward: Boolean) {
        val map = HashMap<String, Any>()
        map["state"] = "success"
        map["step"] = "AdWatch"
        map["adType"] = "adMob"
        map["unitId"] = unitId ?: ""
        map["duration"] = duration
        // Whole seconds, truncated: 15,999 ms gives 15.
        map["durationSec"] = (duration / 1000).toInt()
        map["click"] = if (earnedReward) 1 else 0
        map["durationStay"] = stayMs
        DataApi.getDefaultInstance().logMessage("AdShow", map)
    }

    private fun reportAdShowFailure(adError: AdError?) {
        val map = HashMap<String, Any>()
        map["state"] = "fail"
        map["step"] = "AdWatch"
        map["adType"] = "adMob"
        map["unitId"] = unitId ?: ""
        if (adError != null) {
            map["domain"] = adError.domain
            map["message"] = adError.message
            map["code"] = adError.code
            // When a nested cause is present, it is sent as its own map with the same three keys.
            val cause = adError.getCause()
            if (cause != null) {
                val ccas = HashMap<String, Any>()
                ccas["domain"] = cause.domain
                ccas["message"] = cause.message
                ccas["code"] = cause.code
                map["cause"] = ccas
            }
        }
        DataApi.getDefaultInstance().logMessage("AdShow", map)
    }
}
