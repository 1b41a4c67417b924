/*
 * Shows two message lists as tabs. A ViewPager2 with a FragmentStateAdapter creates
 * UserMessageFragment at position 0 and SystemMessageFragment at the other position.
 * TabLayoutMediator labels the tabs from the same titles array, so the page count and the labels
 * both follow that array.
 */
package com.pelnoren.audiobook.controller.activity.user

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mayday.readit.R
import com.pelnoren.audiobook.app.base.BaseActivity
import statusbar.StatusBarUtils
import user.home.SystemMessageFragment
import user.home.UserMessageFragment

/**
 * 消息中心: the user's own messages and the system notices, one tab each.
 */
class UserMessageActivity : BaseActivity() {

    override fun initData() {
        setContentView(R.layout.activity_user_message)
        StatusBarUtils.fitTitleView(findViewById<View>(R.id.lyTitle), true)
        // These !! calls throw at once if the layout lacks the pager or the tab bar.
        val pager = findViewById<ViewPager2>(R.id.vp_content)!!
        val tabs = findViewById<TabLayout>(R.id.tab_message)!!
        val titles = intArrayOf(R.string.user_message_tab_personal, R.string.user_message_tab_system)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = titles.size

            // Any position other than 0 gets a SystemMessageFragment, so a third title added to
            // the array would show another system list.
            override fun createFragment(position: Int): Fragment =
                if (position == 0) UserMessageFragment() else SystemMessageFragment()
        }
        // TabLayoutMediator.attach throws unless the pager already has an adapter, so this has to
        // come after the adapter is set.
        TabLayoutMediator(tabs, pager) { tab, position -> tab.setText(titles[position]) }.attach()
    }

    override fun initEvent() {
        // Closing the screen is the only back action.
        findViewById<View>(R.id.imgBack)?.setOnClickListener { finish() }
    }
}
