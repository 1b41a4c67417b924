/*
 * Presents a prompt asking the user to rate, with a description that names the coin reward.
 * newInstance puts the reward into the fragment arguments. onViewCreated reads it back, formats it
 * into review_rate_get_coin_desc and wires the close and rate buttons. Back press and outside taps
 * are switched off by both onViewCreated and onDialogCreated.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog2.BaseDialogFragment
import app.ui.binding.DialogGuideReviewBinding
import com.mayday.readit.R
import app.meldelor.CallbackHost
import app.util.ApiErrorHandler

class ReviewDialog : BaseDialogFragment(), CallbackHost.ResultListener {
    private var rateCallback: RateCallback? = null

    private var binding: DialogGuideReviewBinding? = null
    /**
     * Kept as text for string formatting. It stays "0" when there are no arguments, and
     * Bundle.getInt also gives 0 for a missing key.
     */
    var rewardCoin = "0"

    fun setRateCallback(rateCallBack: RateCallback) {
        rateCallback = rateCallBack
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DialogGuideReviewBinding.inflate(inflater)
        return binding!!.root
    }

    override fun getStyleResId(): Int {
        return 0
    }

    override fun getFragmentTag(): String {
        return "Review"
    }

    override fun getThemeResId(): Int {
        return R.style.ReviewGuideDialogFragment
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    /**
     * The callback runs before dismiss is requested.
     */
    private fun onRateClick(v: View) {
        rateCallback?.onRate()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            rewardCoin = it.getInt("reward_coin").toString()
        }
        isCancelable = false
        binding?.apply {
            ivClose.setOnClickListener { onCloseClick(it) }
            tvDescContent.text =
                ApiErrorHandler.fromHtml(getString(R.string.review_rate_get_coin_desc, rewardCoin))
            btnRateEnter.setOnClickListener { onRateClick(it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun getDuration(): Int {
        return 100
    }

    interface RateCallback {
        fun onRate()
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(false)
            window?.attributes?.apply {
                // Both dimensions wrap the content, so the dialog is only as large as its layout
                // and sits centred on screen.
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(activity: FragmentActivity?, rewardCoin: Int): ReviewDialog {
            return ReviewDialog().apply {
                // The reward goes into arguments, which the fragment framework restores after
                // recreation. The callback set through setRateCallback is a plain field and is not
                // kept that way.
                arguments = bundleOf("reward_coin" to rewardCoin)
                activity?.let {
                    setActivity(it)
                }
            }
        }
    }
}
