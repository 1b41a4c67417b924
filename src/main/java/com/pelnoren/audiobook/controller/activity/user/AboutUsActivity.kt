/*
 * Shows the app version and localized app name, and opens the user and privacy agreements in
 * MainWebActivity by passing a "title" and a "url" extra. All setup happens in initData, while
 * initEvent and initView are left empty. Outside release builds the tv_adid view is reused to show
 * the system locale.
 */
package com.pelnoren.audiobook.controller.activity.user

import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import com.pelnoren.audiobook.app.base.BaseActivity
import com.pelnoren.audiobook.controller.activity.MainWebActivity
import com.mayday.readit.R
import app.core.AppConfig
import app.language.LanguageHelper
import statusbar.StatusBarUtils
import app.util.DeviceUtil
import java.util.Locale

/**
 * 关于界面
 */
class AboutUsActivity : BaseActivity() {

    override fun applySystemBarStyle() {
        // Dark status bar icons are used only when the system is not in night mode, so the icons
        // stay readable on the light title bar.
        StatusBarUtils.setLightStatusBar(this, !DeviceUtil.isSystemNightMode(this))
    }

    override fun initData() {
        setContentView(R.layout.activity_about_us)
        StatusBarUtils.fitTitleView(findViewById<View>(R.id.titleView), true)
        val imgBack = findViewById<View>(R.id.imgBack)
        val tvAppVersion = findViewById<TextView>(R.id.tvAppVersion)
        val tvUserAgreement = findViewById<TextView>(R.id.tvUserAgreement)
        val tvPrivateAgreement = findViewById<TextView>(R.id.tvPrivateAgreement)
        val tvAdId = findViewById<TextView>(R.id.tv_adid)
        val tvAppName = findViewById<TextView>(R.id.tvAppName)
        // The version from AppConfig is formatted into the app_version string resource.
        tvAppVersion?.text = getString(R.string.app_version, AppConfig.getVersion())
        imgBack?.setOnClickListener {
            finish()
        }

        /**
         * 用户协议
         */
        tvUserAgreement?.setOnClickListener {
            showUserAgreement()
        }
        /**
         * 隐私协议
         */
        tvPrivateAgreement?.setOnClickListener {
            showPrivacyAgreement()
        }
        // LanguageHelper picks which app-name resource to show, so the name follows the selected
        // language.
        tvAppName?.text = getString(LanguageHelper.getInstance().getAppNameResId())

        if (!AppConfig.isReleaseBuild()) {
            // On API 24 and above, the first locale of the system-wide configuration is read
            // through Resources.getSystem(). Older versions fall back to Locale.getDefault().
            val sysLang = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                try {
                    // An empty locale list or any exception gives null, and the view then shows
                    // the literal text "null".
                    Resources.getSystem().configuration.locales.let { if (!it.isEmpty) it[0] else null }
                } catch (e: Exception) {
                    null
                }
            } else {
                Locale.getDefault()
            }
            tvAdId?.text = sysLang?.toString() ?: "null"
        }
    }

    override fun initEvent() {
    }

    override fun initView() {
    }

    private fun showUserAgreement() {
        // The agreement URL is passed through localizeUrl before being handed to the web screen,
        // with the screen title in the "title" extra.
        val intent = Intent(this, MainWebActivity::class.java)
        intent.putExtra("title", getString(R.string.user_agreement))
        intent.putExtra("url", LanguageHelper.getInstance().localizeUrl("https://www.storyapp.example/agreement/user-agreement-en.html"))
        startActivity(intent)
    }

    /**
     * 显示隐私协议
     */
    private fun showPrivacyAgreement() {
        // This builds the same extras as showUserAgreement, but with the privacy title and the
        // privacy document URL.
        val intent = Intent(this, MainWebActivity::class.java)
        intent.putExtra("title", getString(R.string.user_private_agreement))
        intent.putExtra("url", LanguageHelper.getInstance().localizeUrl("https://www.storyapp.example/agreement/privacy-agreement-en.html"))
        startActivity(intent)
    }
}
