/*
 * Serves ViewPager2 pages from a list of fragments supplied by the caller: position i returns the
 * i-th element cast to Fragment, and the count is the list size. The list reference is stored as
 * given, so later changes to that list change what the adapter reports.
 */
package app.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentStateAdapter {
    public final List fragmentArr;

    public HomePagerAdapter(FragmentActivity fa, List fragments) {
        super(fa);
        fragmentArr = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragmentArr.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentArr.size();
    }
}
