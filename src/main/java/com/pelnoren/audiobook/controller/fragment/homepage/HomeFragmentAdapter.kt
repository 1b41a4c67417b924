/*
 * Supplies the ViewPager2 pages of the home screen from a list of integer page codes, one page per
 * entry, and builds each fragment only when the pager asks for it. Ranking pages receive the rank
 * arguments stored by setRankParams at the moment they are created, so that call must come before
 * the ranking page is built to have any effect.
 */
package com.pelnoren.audiobook.controller.fragment.homepage

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import discover.DiscoverFragment

class HomeFragmentAdapter(val fragment: Fragment, val fragments: List<Int>) : FragmentStateAdapter(fragment) {

    /**
     * All three stay null until setRankParams runs, and are then passed as they are to the ranking
     * fragment factory.
     */
    private var rankTypeArg: Int? = null
    private var rankCategoryArg: Int? = null
    private var rankIdArg: Int? = null

    // -11: discover tab, -10: default home page, -12: ranking tab; other values are page types
    override fun createFragment(position: Int): Fragment {
        return when (val type = fragments[position]) {
            -11 -> DiscoverFragment()
            -10 -> HomePageFragment.newInstance()
            -12 -> HomeRankFragment.newInstanceWithIds(rankTypeArg, rankCategoryArg, rankIdArg)
            else -> HomePageFragment.newInstance(type)
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    fun setRankParams(rankType: Int, rankCategory: Int, rankId: Int) {
        rankTypeArg = rankType
        rankCategoryArg = rankCategory
        rankIdArg = rankId
    }
}
