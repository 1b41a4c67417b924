/*
 * Lets the user pick simplified or traditional Chinese and, on confirm, switches the app language
 * and restarts at HomeActivity. bindViews checks the radio button for the current language before
 * setupListeners attaches the change listener, so selectedLanguage stays null until the user
 * changes the choice. Each change records the selection and enables the confirm button; confirm
 * calls applyLanguage, while bgView dismisses. applyLanguage clears the language cache, sets the
 * language, notifies a listener found on the attached context, then relaunches HomeActivity in a
 * cleared task.
 */
package app.dialog.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import app.dialog2.BaseDialogFragment
import app.language.Language
import app.language.LanguageHelper
import listener.ClickListener
import com.pelnoren.audiobook.controller.activity.HomeActivity
import com.mayday.readit.R
import party.analytics.android.sdk.autotrack.Helper

/**
 * 语言设置弹窗 DialogFragment
 */
class SetLanguageDialog : BaseDialogFragment() {
    
    interface LanguageChangeListener {
        fun onLanguageChanged()
    }
    
    /**
     * Assigned in onAttach only when the context implements LanguageChangeListener; otherwise it
     * stays null and no one is notified.
     */
    private var languageListener: LanguageChangeListener? = null
    
    companion object {
        fun create(activity: FragmentActivity?): SetLanguageDialog {
            val dialog = SetLanguageDialog()
            dialog.setActivity(activity)
            return dialog
        }
    }
    
    private var languageGroup: RadioGroup? = null
    private var confirmButton: TextView? = null
    private var backgroundView: View? = null
    private var traditionalButton: RadioButton? = null
    private var simplifiedButton: RadioButton? = null
    
    /**
     * Read once, on first access in bindViews, and then cached, so a later setLanguage call does
     * not change it for this instance.
     */
    private val currentLanguage: Language by lazy {
        LanguageHelper.getInstance().currentLanguage
    }
    
    /**
     * Null until the radio group reports a change.
     */
    private var selectedLanguage: Language? = null
    
    override fun getStyleResId(): Int {
        return 0
    }
    
    override fun getFragmentTag(): String {
        return "SetLanguageDialog"
    }
    
    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragmentWithDimAnim
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 检查 Context 是否实现了 LanguageChangeListener 接口
        if (context is LanguageChangeListener) {
            languageListener = context
        }
    }
    
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_set_language, container, false)
    }
    
    private fun bindViews() {
        rootView?.let { root ->
            languageGroup = root.findViewById(R.id.rg_language)
            confirmButton = root.findViewById(R.id.tv_select)
            backgroundView = root.findViewById(R.id.bgView)
            traditionalButton = root.findViewById(R.id.rb_traditional)
            simplifiedButton = root.findViewById(R.id.rb_simplified)
        }
        
        // 根据当前语言设置默认选中项
        if (currentLanguage == Language.CHINESE_TRADITIONAL) {
            traditionalButton?.isChecked = true
        } else {
            simplifiedButton?.isChecked = true
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setCancelable(true)
        bindViews()
        setupListeners()
    }
    
    private fun setupListeners() {
        languageGroup?.setOnCheckedChangeListener { group, checkedId ->
            Helper.trackRadioGroup(group, checkedId)
            // Any checked id other than rb_traditional maps to CHINESE_SIMPLIFIED.
            selectedLanguage = if (checkedId == R.id.rb_traditional) {
                Language.CHINESE_TRADITIONAL
            } else {
                Language.CHINESE_SIMPLIFIED
            }
            // The confirm button is enabled and gets its filled background only after a user
            // change.
            confirmButton?.isEnabled = true
            confirmButton?.setBackgroundResource(R.drawable.shape_solid_ff3c7e_stroke_none_radius_22_5dp)
        }
        
        val clickListener = object : ClickListener() {
            override fun onViewClick(view: View?) {
                if (view == null) return
                
                when (view.id) {
                    R.id.tv_select -> applyLanguage()
                    else -> dismiss()
                }
            }
        }
        
        confirmButton?.setOnClickListener(clickListener)
        backgroundView?.setOnClickListener(clickListener)
    }
    
    private fun applyLanguage() {
        // 如果选中的语言与当前语言相同，直接关闭弹窗
        if (currentLanguage == selectedLanguage) {
            dismiss()
            return
        }
        
        val language = selectedLanguage ?: return
        
        // 清除语言缓存
        AppConfig.getInstance().clearLanguageCache()
        
        // 设置语言
        LanguageHelper.getInstance().setLanguage(activity, language)
        
        // 通知语言已改变
        languageListener?.onLanguageChanged()
        
        // 跳转到主页重新启动应用
        try {
            // Returns early without a host activity; the language is already set by then but
            // nothing is relaunched.
            val hostActivity = getHostActivity() ?: return
            val intent = Intent(hostActivity, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the activities in the task so that
            // HomeActivity starts as its new root.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            hostActivity.startActivity(intent)

        } catch (e: Exception) {
            // 跳转失败时忽略
        }
    }
    
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        super.onDialogCreated(dialog)
    }
}
