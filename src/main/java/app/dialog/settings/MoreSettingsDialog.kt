/*
 * Shows a settings sheet with rows for subscription, gender preference, notifications, language
 * and an optional Edit Library entry, each showing its current value. create() stores the host
 * activity, the listener and the Edit Library flag. Views exist only after onViewCreated, so the
 * flag is kept in showEditLib and applied when bindViews runs. onViewCreated binds the views,
 * fills in the values, then wires one shared click listener that routes by view id. Preference and
 * language rows open SetPreferenceDialog or SetLanguageDialog and close this one, while the
 * notification row opens system settings and onResume refreshes its text on return.
 */
package app.dialog.settings

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import app.dialog2.BaseDialogFragment
import app.meldelor.CallbackHost
import app.language.Language
import app.language.LanguageHelper
import listener.ClickListener
import app.util.DensityUtils
import app.util.NotificationPermissionUtils
import com.pelnoren.audiobook.controller.activity.preference.SubscriptionSettingActivity
import com.mayday.readit.R

/**
 * 更多设置弹窗
 */
class MoreSettingsDialog : BaseDialogFragment() {
    
    /**
     * Callback for the Edit Library row; it is invoked before the dialog dismisses itself.
     */
    interface EditLibListener {
        fun onEditLibClick()
    }

    /**
     * Set by create(); when null, tapping Edit Library only dismisses the dialog.
     */
    var editLibListener: EditLibListener? = null
    /**
     * Kept apart from the view so that a visibility chosen before onViewCreated can be applied
     * once bindViews finds ll_edit_lib.
     */
    private var showEditLib: Boolean = false
    
    companion object {
        /**
         * setEditLibVisible runs here before any view exists, so it only records the flag;
         * editLibItem is still null at this point.
         */
        fun create(activity: FragmentActivity?, showEditLib: Boolean, listener: EditLibListener?): MoreSettingsDialog {
            val dialog = MoreSettingsDialog()
            dialog.setActivity(activity)
            dialog.editLibListener = listener
            dialog.setEditLibVisible(showEditLib)
            return dialog
        }
    }
    
    private var subscriptionItem: View? = null
    private var closeButton: TextView? = null
    private var backgroundView: View? = null
    private var preferenceItem: View? = null
    private var notificationItem: View? = null
    private var languageItem: View? = null
    private var preferenceValue: TextView? = null
    private var notificationValue: TextView? = null
    private var languageValue: TextView? = null
    private var editLibItem: LinearLayout? = null
    
    override fun getStyleResId(): Int {
        return 1
    }
    
    override fun getFragmentTag(): String {
        return javaClass.simpleName
    }
    
    override fun getThemeResId(): Int {
        return R.style.ReviewGuideDialogFragment
    }
    
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_set_auto_lock, container, false)
    }
    
    /**
     * Must run after rootView is inflated; if rootView is null, every view field stays null and
     * all later safe calls do nothing.
     */
    private fun bindViews() {
        rootView?.let { root ->
            subscriptionItem = root.findViewById(R.id.view_subscription)
            closeButton = root.findViewById(R.id.tvClose)
            backgroundView = root.findViewById(R.id.bgView)
            preferenceItem = root.findViewById(R.id.view_preference)
            notificationItem = root.findViewById(R.id.view_notification)
            languageItem = root.findViewById(R.id.view_language)
            preferenceValue = root.findViewById(R.id.tv_value_preferene)
            notificationValue = root.findViewById(R.id.tv_value_notification)
            languageValue = root.findViewById(R.id.tv_value_language)
            editLibItem = root.findViewById(R.id.ll_edit_lib)
        }
        
        // 初始化显示Edit Library项
        editLibItem?.visibility = if (showEditLib) View.VISIBLE else View.GONE
        
        // 动态调整关闭按钮距离Edit Library模块的距离
        closeButton?.let { tvClose ->
            val layoutParams = tvClose.layoutParams as LinearLayout.LayoutParams
            // The close button gets 8dp of top margin when the Edit Library row is shown and
            // 31.5dp when it is hidden. The cast requires tvClose's parent to use
            // LinearLayout.LayoutParams, otherwise it throws ClassCastException.
            layoutParams.topMargin = if (showEditLib) {
                DensityUtils.dpToPx(8f)
            } else {
                DensityUtils.dpToPx(31.5f)
            }
            // Assigning layoutParams back makes the view request a new layout with the changed
            // margin.
            tvClose.layoutParams = layoutParams
        }
        
        // 设置初始值
        updatePreferenceValue()
        refreshNotificationValue()
        updateLanguageValue()
    }
    
    /**
     * 设置Edit Library项目的可见性
     */
    fun setEditLibVisible(visible: Boolean) {
        // When called after the dialog is shown, editLibItem already exists and its visibility is
        // updated immediately.
        showEditLib = visible
        editLibItem?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    
    private fun updatePreferenceValue() {
        // Stored gender 2 shows home_tab_man and 3 shows home_tab_wonman; any other value leaves
        // the text empty.
        val gender = AppConfig.getInstance().getGender()
        preferenceValue?.text = when (gender) {
            2 -> getString(R.string.home_tab_man)
            3 -> getString(R.string.home_tab_wonman)
            else -> ""
        }
    }
    
    /**
     * Public and also called from onResume, so the label follows permission changes made in system
     * settings while the dialog was covered.
     */
    fun refreshNotificationValue() {
        notificationValue?.text = if (NotificationPermissionUtils.areNotificationsEnabled(context)) {
            getString(R.string.more_set_enabled)
        } else {
            getString(R.string.more_set_disabled)
        }
    }
    
    private fun updateLanguageValue() {
        val currentLanguage: Language = LanguageHelper.getInstance().currentLanguage
        val isChinese = LanguageHelper.getInstance().isChinese
        
        // The language row is visible only when LanguageHelper reports isChinese.
        // CHINESE_SIMPLIFIED shows the simplified label, and any other language shows the
        // traditional one.
        if (isChinese) {
            languageItem?.visibility = View.VISIBLE
            val languageTextRes = if (currentLanguage == Language.CHINESE_SIMPLIFIED) {
                R.string.user_fragment_simplified
            } else {
                R.string.user_fragment_traditional
            }
            languageValue?.text = getString(languageTextRes)
        } else {
            languageItem?.visibility = View.GONE
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews must come before setupClickListeners because the listeners are attached to the
        // fields that bindViews assigns.
        bindViews()
        setupClickListeners()
    }
    
    private fun setupClickListeners() {
        val clickListener = object : ClickListener() {
            override fun onViewClick(view: View?) {
                if (view == null) return
                
                when (view.id) {
                    // Dismisses first, then starts SubscriptionSettingActivity; the start is
                    // skipped when activity is null.
                    R.id.view_subscription -> {
                        dismiss()
                        activity?.let { activity ->
                            startActivity(Intent(activity, SubscriptionSettingActivity::class.java))
                        }
                    }
                    R.id.tvClose -> {
                        dismiss()
                    }
                    R.id.bgView -> {
                        dismiss()
                    }
                    R.id.view_preference -> {
                        // The child dialog is shown before this one dismisses; if activity is
                        // null, neither happens and this dialog stays open.
                        activity?.let { activity ->
                            val dialog = SetPreferenceDialog.create(activity)
                            CallbackHost.attach(dialog).show()
                            dismiss()
                        }
                    }
                    // The dialog stays open; the Enabled or Disabled text is refreshed in onResume
                    // after the user returns.
                    R.id.view_notification -> {
                        NotificationPermissionUtils.openNotificationSettings(context)
                    }
                    R.id.ll_edit_lib -> {
                        // 通知监听者并关闭对话框
                        editLibListener?.onEditLibClick()
                        dismiss()
                    }
                    R.id.view_language -> {
                        activity?.let { activity ->
                            val dialog = SetLanguageDialog.create(activity)
                            CallbackHost.attach(dialog).show()
                            dismiss()
                        }
                    }
                    else -> {
                        // Any other id routed here just closes the dialog.
                        dismiss()
                    }
                }
            }
        }
        
        subscriptionItem?.setOnClickListener(clickListener)
        closeButton?.setOnClickListener(clickListener)
        backgroundView?.setOnClickListener(clickListener)
        preferenceItem?.setOnClickListener(clickListener)
        editLibItem?.setOnClickListener(clickListener)
        notificationItem?.setOnClickListener(clickListener)
        languageItem?.setOnClickListener(clickListener)
    }
    
    override fun onDialogCreated(dialog: Dialog) {
        // Tapping outside the dialog also cancels it, in addition to the bgView click that
        // dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        super.onDialogCreated(dialog)
    }
    
    override fun onResume() {
        super.onResume()
        refreshNotificationValue()
    }
}
