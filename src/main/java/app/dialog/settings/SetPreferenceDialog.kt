/*
 * Lets the user choose a gender preference and submits it through UserActivityApi, storing it
 * locally only after success. bindViews pre-checks rb_male for stored gender 2 or rb_female for 3
 * before the check listener is attached, so only a user change enables the confirm button. Confirm
 * maps the checked button to 2 or 3 and calls applyPreference, while bgView dismisses. On success
 * it saves the gender, posts the fragment result key_change_preference to parentFragmentManager
 * and dismisses; on failure it shows the returned message as a toast.
 */
package app.dialog.settings

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import bundle.BundleFactory
import app.config.AppConfig
import app.dialog2.BaseDialogFragment
import listener.ClickListener
import app.user.HomePageData
import app.user.UserActivityApi
import app.util.ToastUtils
import party.analytics.android.sdk.autotrack.Helper
import com.mayday.readit.R

/**
 * 偏好设置弹窗
 *
 */
class SetPreferenceDialog : BaseDialogFragment() {
    
    companion object {
        fun create(activity: FragmentActivity?): SetPreferenceDialog {
            val dialog = SetPreferenceDialog()
            dialog.setActivity(activity)
            return dialog
        }
    }
    
    private var genderGroup: RadioGroup? = null
    private var confirmButton: TextView? = null
    private var backgroundView: View? = null
    private var maleButton: RadioButton? = null
    private var femaleButton: RadioButton? = null
    
    /**
     * Created on first use, when the user first confirms a choice.
     */
    private val preferenceService: UserActivityApi by lazy {
        UserActivityApi()
    }
    
    override fun getStyleResId(): Int {
        return 0
    }
    
    override fun getFragmentTag(): String {
        return "SetPreferenceDialog"
    }
    
    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragmentWithDimAnim
    }
    
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_set_preference, container, false)
    }
    
    private fun bindViews() {
        rootView?.let { root ->
            genderGroup = root.findViewById(R.id.rg_gender)
            confirmButton = root.findViewById(R.id.tv_select)
            backgroundView = root.findViewById(R.id.bgView)
            maleButton = root.findViewById(R.id.rb_male)
            femaleButton = root.findViewById(R.id.rb_female)
        }
        
        // 根据当前性别设置默认选中项
        val currentGender = AppConfig.getInstance().getGender()

        // For any other stored value, both buttons are left unchecked.
        if (currentGender == 2) {
            maleButton?.isChecked = true
        } else if (currentGender == 3) {
            femaleButton?.isChecked = true
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setCancelable(true)
        bindViews()
        setupListeners()
    }
    
    private fun setupListeners() {
        genderGroup?.setOnCheckedChangeListener { group, checkedId ->
            Helper.trackRadioGroup(group, checkedId)

            confirmButton?.isEnabled = true
            confirmButton?.setBackgroundResource(R.drawable.shape_solid_ff3c7e_stroke_none_radius_22_5dp)
        }
        
        val clickListener = object : ClickListener() {
            override fun onViewClick(view: View?) {
                if (view == null) return
                
                when (view.id) {
                    R.id.tv_select -> {
                        // 根据选中的性别提交偏好设置
                        val gender = if (femaleButton?.isChecked == true) 3 else 2
                        // Passes a Boolean that applyPreference turns back into 2 or 3.
                        applyPreference(gender == 3)
                    }
                    else -> dismiss()
                }
            }
        }
        
        confirmButton?.setOnClickListener(clickListener)
        backgroundView?.setOnClickListener(clickListener)
    }
    
    /**
     * 应用偏好设置
     */
    private fun applyPreference(isFemale: Boolean) {
        val gender = if (isFemale) {
            3
        } else {
            2
        }

        // 提交偏好设置
        if (activity != null) {
            val finalGender = gender
            // The gender is sent as the string "2" or "3".
            preferenceService.updateNovelPreference(activity, gender.toString(), object : UserActivityApi.PreferenceCallback {
                // The local gender is written only here, so a failed request leaves the stored
                // value unchanged.
                override fun onSuccess(homePageData: HomePageData?) {
                    // 更新本地配置
                    AppConfig.getInstance().gender = finalGender
                    
                    // 关闭弹窗并发送结果通知
                    if (activity != null && isShowing) {
                        // 通过 parentFragmentManager 发送结果
                        val resultBundle = BundleFactory.create()
                        // Listeners on parentFragmentManager for key_change_preference receive
                        // this. It is posted only while activity is non-null and isShowing is
                        // true, so a callback arriving after the dialog is gone neither posts nor
                        // dismisses.
                        parentFragmentManager.setFragmentResult("key_change_preference", resultBundle)
                        
                        dismiss()
                    }
                }
                
                // A toast appears only for a non-null, non-empty message, and the dialog stays
                // open.
                override fun onFailure(code: Int, message: String?) {
                    // 请求失败时显示toast提示
                    if (!TextUtils.isEmpty(message) && "" != message) {
                        ToastUtils.showText(message)
                    }
                }
            })
        }
    }
    
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        super.onDialogCreated(dialog)
    }
}
