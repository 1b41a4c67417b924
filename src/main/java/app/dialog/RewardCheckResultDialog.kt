/*
 * Shows the outcome of a check-in reward and, when ads are enabled, offers a button to watch one
 * for a further bonus. newInstance packs the ad flag and both reward amounts into arguments.
 * onViewCreated reads them back, looks up its views from the base class's rootView and picks one
 * of two presentations. The watch-ad button closes the dialog and then notifies the
 * WatchAdCallback set through setCallback, while the close icon only closes it.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import app.dialog2.BaseDialogFragment
import com.mayday.readit.R
import listener.ClickListener

class RewardCheckResultDialog : BaseDialogFragment() {
    /**
     * 是否有广告功能
     */
    private var adAvailable: Boolean = false

    /**
     * 签到获得的金币
     */
    private var checkinReward = 0

    /**
     * 完成播放获得的金币
     */
    private var playReward = 0

    /**
     * Stays null until setCallback runs. If it is unset, the watch-ad button still closes the
     * dialog but nothing else happens.
     */
    private var callback: WatchAdCallback? = null

    private var descView: TextView? = null
    private var watchAdButton: TextView? = null
    private var adBonusView: TextView? = null
    private var bonusGroup: Group? = null
    private var closeButton: ImageView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(
            R.layout.dialog_reward_check_result,
            container,
            false
        )
    }

    override fun getStyleResId(): Int {
        return 0
    }

    override fun getFragmentTag(): String {
        return "RewardCheckResultDialog"
    }

    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragmentWithDimAnim
    }

    fun setCallback(callBack: WatchAdCallback) {
        callback = callBack
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys fall back to false and 0, which gives the no-ad presentation with a zero
        // reward.
        arguments?.let {
            adAvailable = it.getBoolean("argument_ad_switch")
            checkinReward = it.getInt("argument_checkin_reward")
            playReward = it.getInt("argument_play_reward")
        }
        rootView?.apply {
            descView = findViewById(R.id.tv_desc)
            watchAdButton = findViewById(R.id.btn_watch_ad)
            adBonusView = findViewById(R.id.tv_ad_bonus)
            bonusGroup = findViewById(R.id.group_btn_bonus)
            closeButton = findViewById(R.id.iv_close)

            // The root shares the listener, but only the btn_watch_ad and iv_close ids have
            // branches, so a tap on any other view is ignored.
            setOnClickListener(clickListener)
            closeButton?.setOnClickListener(clickListener)
            watchAdButton?.setOnClickListener(clickListener)
        }
        // With ads, the bonus group is shown and the bonus text carries playReward, e.g. 50
        // becomes "50" in reward_bonus_num. Without ads, the group is gone and the description
        // carries checkinReward instead.
        if (adAvailable) {
            bonusGroup?.visibility = View.VISIBLE
            descView?.text = getString(R.string.reward_checked_tip_watch_ads)
            adBonusView?.text = getString(R.string.reward_bonus_num, playReward.toString())
        } else {
            bonusGroup?.visibility = View.GONE
            descView?.text =
                getString(R.string.reward_received_bonus, checkinReward.toString())
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.apply {
                // The window covers the whole screen and dims what lies behind it by 0.7 on the 0
                // to 1 scale, where 1 is fully dark.
                setDimAmount(0.7f)
                attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                    gravity = Gravity.CENTER
                }
            }
        }
    }

    /**
     * This is a property initializer, so it exists from construction and is ready before
     * onViewCreated uses it, even though it is declared further down.
     */
    private val clickListener: ClickListener = object : ClickListener() {
        override fun onViewClick(view: View?) {
            when (view?.id) {
                R.id.btn_watch_ad -> {
                    dismiss()
                    callback?.onWatchAd()
                }
                R.id.iv_close -> {
                    dismiss()
                }
            }
        }
    }

    interface WatchAdCallback {
        fun onWatchAd()
    }

    companion object Factory {
        fun newInstance(
            activity: FragmentActivity?,
            adAvailable: Boolean,
            playReward: Int,
            checkinReward: Int
        ): RewardCheckResultDialog {
            return RewardCheckResultDialog().apply {
                activity?.let { setActivity(it) }
                arguments = Bundle().apply {
                    putBoolean("argument_ad_switch", adAvailable)
                    putInt("argument_play_reward", playReward)
                    putInt("argument_checkin_reward", checkinReward)
                }
            }
        }
    }
}
