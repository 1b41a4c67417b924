/*
 * Builds a screen with one switch in code and sends each change of the switch to the server. The
 * switch starts from AppConfig's isAutoBuyEnabled. Each toggle by the user sends 1 or 0 to
 * AccountApi, together with the current autoBuyMode. A refused change sets the switch back without
 * sending anything. The updating flag allows only one request at a time.
 */
package com.pelnoren.audiobook.controller.activity.preference

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import app.config.AppConfig
import app.user.AccountApi
import app.util.ToastUtils
import com.mayday.readit.R
import com.pelnoren.audiobook.app.base.BaseActivity

/**
 * The subscription setting: whether the next paid chapter is unlocked automatically while reading.
 * A change is sent to the server (with the video setting as it is) and kept once the server takes
 * it; a refused change puts the switch back.
 */
class SubscriptionSettingActivity : BaseActivity() {

    private var autoBuySwitch: SwitchCompat? = null
    /**
     * True while a request is out; toggles made meanwhile change the switch but send nothing.
     */
    private var updating = false

    override fun initData() {
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        autoBuySwitch = SwitchCompat(this).apply {
            setText(R.string.subscription_auto_unlock)
            gravity = Gravity.CENTER_VERTICAL
            isChecked = AppConfig.getInstance().isAutoBuyEnabled
        }
        root.addView(autoBuySwitch, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(root)
    }

    override fun initEvent() {
        autoBuySwitch?.setOnCheckedChangeListener { view, checked ->
            if (updating) return@setOnCheckedChangeListener
            updating = true
            val config = AppConfig.getInstance()
            AccountApi().updateAutoBuySettings(this, if (checked) 1 else 0, config.autoBuyMode,
                object : AccountApi.AutoBuyListener {
                    override fun onSuccess() {
                        updating = false
                    }

                    override fun onFailure(code: Int, message: String?) {
                        // Runs while updating is still true, so the listener this flip fires
                        // returns early instead of sending the old value to the server.
                        view.isChecked = !checked
                        updating = false
                        if (!message.isNullOrEmpty()) {
                            ToastUtils.showText(message)
                        }
                    }
                })
        }
    }
}
