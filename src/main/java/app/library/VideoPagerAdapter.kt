package app.library

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import util.VersionForUpdateUtil

/**
 * 视频页面 ViewPager2 适配器
 * 书本开启且书本在前时为两个页面，其余为一个页面
 */
class VideoPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Page count is fixed at construction; later changes to these settings take effect only with a
     * new adapter.
     */
    private val pageCount: Int = if (VersionForUpdateUtil.isBookTabEnabled() && VersionForUpdateUtil.hasBookTab()) 2 else 1

    override fun getItemCount(): Int = pageCount

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // With one page, position 0 is the video list unless the book page is set first.
            0 -> if (VersionForUpdateUtil.hasBookTab()) LibBookFragment() else LibVideoFragment()
            else -> LibVideoFragment()
        }
    }
}
