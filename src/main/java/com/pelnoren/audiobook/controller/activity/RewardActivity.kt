/*
 * Hosts HomeRewardFragment and records what it reports through HostCallback: a claimed task, and a
 * granted ad reward with its play and maximum counts. These values go back to the caller as the
 * activity result when the screen closes, including when the fragment asks for a chapter.
 */
package com.pelnoren.audiobook.controller.activity

import android.content.Intent
import androidx.fragment.app.FragmentContainerView
import com.pelnoren.audiobook.app.base.BaseActivity
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRewardFragment
import com.mayday.readit.R
import statusbar.StatusBarUtils
import app.util.DeviceUtil

class RewardActivity : BaseActivity(), HomeRewardFragment.HostCallback {

    private var fragmentContainer: FragmentContainerView? = null
    private var taskClaimed: Boolean = false
    private var watchedAd: Boolean = false
    private var watchAdPlayTimes: Int = 0
    private var watchAdMaxTimes: Int = 0
    override fun initEvent() {
    }

    override fun initData() {
        setContentView(R.layout.activity_reward)
        fragmentContainer = findViewById(R.id.fragment_container_view)
    }

    override fun initView() {

    }

    override fun applySystemBarStyle() {
        StatusBarUtils.setStatusBarLightMode(this, !DeviceUtil.isSystemNightMode(this))
    }

    /**
     * The result is always RESULT_OK, and fields never reported keep false and 0. For example,
     * closing without watching an ad sends task_watch_ad false with both counts at 0.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra("task_claim", taskClaimed)
        data.putExtra("task_watch_ad", watchedAd)
        data.putExtra("task_watch_ad_play_times", watchAdPlayTimes)
        data.putExtra("task_watch_ad_max_times", watchAdMaxTimes)
        setResult(RESULT_OK, data)
        super.finish()
    }

    companion object Launcher

    override fun onClaimed() {
        taskClaimed = true
    }

    /**
     * Each grant overwrites the counts, so only the latest reported pair is returned.
     */
    override fun onRewardGranted(playTimes: Int, maxTimes: Int) {
        watchedAd = true
        watchAdPlayTimes = playTimes
        watchAdMaxTimes = maxTimes
    }

    override fun onChapterRequested() {
        finish()
    }
}
