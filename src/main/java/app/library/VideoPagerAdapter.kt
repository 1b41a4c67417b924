/*
 * Supplies ViewPager2 pages with a count read once from tabCount(). Position 0 is the book list
 * when hasBookTab() is true; every other page is the video list.
 */
package app.library

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import util.VersionForUpdateUtil

/**
 * 视频页面 ViewPager2 适配器
 * 一个页签一个页面（书本、视频），与书库的页签一致
 */
class VideoPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val pageCount: Int = VersionForUpdateUtil.tabCount()

    override fun getItemCount(): Int = pageCount

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> if (VersionForUpdateUtil.hasBookTab()) LibBookFragment() else LibVideoFragment()
            else -> LibVideoFragment()
        }
    }
}
