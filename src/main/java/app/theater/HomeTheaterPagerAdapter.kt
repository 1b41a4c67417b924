/*
 * Supplies the fragment's two pages as fragments created on demand: recommend at position 0 and
 * theater at position 1.
 */
package app.theater

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomeTheaterPagerAdapter(val fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2
    override fun createFragment(position: Int): Fragment =
        if (position == 0) TheaterRecommendFragment() else TheaterFragment()

}
