/*
 * Feeds a fixed list of fragments to a ViewPager2 and uses each fragment's page id as its stable
 * item id, so containsItem can match pages the pager restores. The ids are collected once at
 * construction, in list order.
 */
package app.home.discover

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import base.BaseFragment

class DiscoverPagerAdapter(
    private val activity: FragmentActivity,
    private val fragments: List<Fragment>,
): FragmentStateAdapter(activity) {

    private val itemIds = ArrayList<Int>()
    /**
     * Ids of all pages of this adapter. Any other id is reported as not contained.
     */
    private val itemIdSet = HashSet<Int>()

    init {
        for (fragment in fragments) {
            // Every fragment must be a BaseFragment, because any other type makes this cast throw
            // ClassCastException during construction.
            itemIds.add((fragment as BaseFragment).getPageId())
            itemIdSet.add(itemIds[itemIds.size - 1])
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun getItemId(position: Int): Long {
        return itemIds[position].toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        val id = itemId.toInt()
        return itemIdSet.contains(id)
    }
    override fun createFragment(position: Int): Fragment {
        val itemId = itemIds[position]
        itemIdSet.add(itemId)
        return fragments[position]
    }

}
