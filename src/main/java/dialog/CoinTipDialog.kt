package dialog

import android.app.Activity
import android.app.AlertDialog
import app.meldelor.CallbackHost
import com.mayday.readit.R

/**
 * Tells the user their coin balance after an episode was offered for coins; its confirm button
 * goes to the callback. Shown through the dialog queue (CallbackHost.wrapHost).
 */
class CoinTipDialog private constructor(
    private val activity: Activity,
    private val coinBalance: Int
) : CallbackHost.DialogContract {

    interface Callback {
        fun onConfirm()
    }

    private var callback: Callback? = null
    private var dialog: AlertDialog? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun isReady(): Boolean = dialog?.isShowing == true

    override fun show() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val built = AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.coin_tip_balance, coinBalance))
            .setPositiveButton(R.string.confirm_ok) { _, _ -> callback?.onConfirm() }
            .create()
        dialog = built
        built.show()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    override fun getActivity(): Activity = activity

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, coinBalance: Int): CoinTipDialog = CoinTipDialog(activity, coinBalance)
    }
}
