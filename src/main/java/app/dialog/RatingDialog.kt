/*
 * Lets the user pick a book rating on a CustomRatingBar and hands the result back as an integer in
 * hundredths. newInstance stores the starting rating and the callback in fields. onViewCreated
 * first pushes that rating into the bar with applyRating, then bindListeners attaches one shared
 * click listener plus a change listener. The change listener keeps confirm enabled only while the
 * rating is above zero. Confirming reports a positive rating and always closes the dialog.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import app.dialog2.BaseDialogFragment
import app.ui.binding.DialogRateBookBinding
import com.pelnoren.audiobook.widget.CustomRatingBar
import com.mayday.readit.R
import listener.ClickListener

class RatingDialog : BaseDialogFragment() {
    /**
     * Holds the initial rating in hundredths, e.g. 350 for three and a half stars. A value of 0
     * starts the bar empty with confirm disabled.
     */
    private var rating = 0
    private var ratingCallback: RatingCallback? = null
    private var binding: DialogRateBookBinding? = null

    private fun bindListeners() {
        val clickListener = object : ClickListener() {
            override fun onViewClick(v: View?) {
                if (v == null) {
                    return
                }
                // viewRoot has its own branch that does nothing, so taps on it never reach else.
                // tvCancel and any other bound view fall into else and close the dialog.
                when (v.id) {
                    R.id.tv_confirm -> {
                        val mark = binding?.ratingBarBook?.rating
                        // A zero or missing mark closes the dialog without calling back. A mark of
                        // 3.5 is scaled by 100 and truncated to 350, the same unit newInstance
                        // takes.
                        if (mark != null && mark > 0) {
                            ratingCallback?.onRatingSubmitted((mark * 100).toInt())
                        }
                        this@RatingDialog.dismiss()
                    }
                    R.id.view_root -> {

                    }
                    else -> this@RatingDialog.dismiss()
                }

            }
        }

        binding?.apply {
            tvCancel.setOnClickListener(clickListener)
            tvConfirm.setOnClickListener(clickListener)
            root.setOnClickListener(clickListener)
            viewRoot.setOnClickListener(clickListener)
            ratingBarBook.setOnRatingBarChangeListener(
                object : CustomRatingBar.OnRatingBarChangeListener {
                    override fun onRatingChanged(
                        ratingBar: CustomRatingBar,
                        rating: Float,
                        fromTouch: Boolean
                    ) {
                        // Uses the rating passed to the listener rather than the field, so the
                        // button follows the bar as it moves.
                        binding?.tvConfirm?.isEnabled = rating > 0f
                    }

                    override fun onRatingChangeFinished(rating: Float) {

                    }

                })
        }
    }

    private fun applyRating() {
        binding?.apply {
            // Float division keeps the fractional part: 350 gives 3.5, so the bar starts at 3.5.
            val r = rating / 100f
            ratingBarBook.rating = r.toFloat()
            tvConfirm.isEnabled = rating > 0
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DialogRateBookBinding.inflate(inflater)
        return binding!!.root
    }

    override fun getStyleResId(): Int {
        return 1
    }

    override fun getFragmentTag(): String {
        return "SetBookDetailRatingDialog"
    }

    @StyleRes
    override fun getThemeResId(): Int {
        return R.style.ReviewGuideDialogFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar is filled before the change listener is attached, so setting the starting value
        // cannot notify that listener.
        applyRating()
        bindListeners()
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCanceledOnTouchOutside(true)
        super.onDialogCreated(dialog)
    }

    interface RatingCallback {
        fun onRatingSubmitted(rating: Int)
    }

    companion object Factory {
        fun newInstance(
            activity: FragmentActivity?,
            rating: Int,
            callback: RatingCallback?
        ): RatingDialog {
            return RatingDialog().apply {
                setActivity(activity)
                this.rating = rating
                this.ratingCallback = callback
            }
        }
    }
}
