/*
 * Displays a rule title and body in a full-screen dialog that closes on the close icon or a tap on
 * the backdrop. newInstance copies the two strings into fields. onViewCreated wires the clicks and
 * then writes the strings into the binding. The content panel takes its own clicks, so only taps
 * outside it reach the root.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.dialog2.BaseDialogFragment
import app.ui.binding.DialogRewardRulesBinding
import com.mayday.readit.R
import listener.ClickListener

class RuleDialog : BaseDialogFragment() {
    private var binding: DialogRewardRulesBinding? = null
    /**
     * Held only in fields rather than arguments, so both stay empty unless newInstance set them on
     * this instance.
     */
    private var ruleTitle: String = ""
    private var ruleContent: String = ""

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DialogRewardRulesBinding.inflate(inflater)
        return binding!!.root
    }

    override fun getStyleResId(): Int {
        return 0
    }

    override fun getFragmentTag(): String {
        // Uses the class name, so every RuleDialog shares one tag.
        return this.javaClass.name
    }

    override fun getThemeResId(): Int {
        return R.style.ReviewGuideDialogFragment
    }

    private fun onConfirmClick(v: View) {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        binding?.apply {
            ivClose.setOnClickListener { onConfirmClick(it) }
            root.setOnClickListener { dismiss() }
            // Swallows clicks on the content so they don't reach the root
            clContent.setOnClickListener { }
            tvTitle.text = ruleTitle
            tvContent.text = ruleContent
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(false)
            window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
        }
    }

    private val noOpListener = NoOpClickListener()

    /**
     * Does nothing on click. Setting it on a view consumes taps the same way clContent's empty
     * lambda does.
     */
    class NoOpClickListener : ClickListener() {
        override fun onViewClick(v: View?) {

        }
    }

    companion object Factory {
        fun newInstance(activity: FragmentActivity?, ruleTitle: String, ruleContent: String): RuleDialog {
            return RuleDialog().apply {
                this.ruleContent = ruleContent
                this.ruleTitle = ruleTitle
                activity?.let {
                    setActivity(it)
                }
            }
        }
    }
}
