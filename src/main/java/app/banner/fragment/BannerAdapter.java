/*
 * Pager adapter for a looping banner. When there are two or more items, setData pads the list with
 * the last item in front and the first item at the end, so the pager can wrap around. The subclass
 * builds each page on demand from the item at its position, and every page is reported as changed,
 * so a data refresh rebuilds them all. After new data arrives, the pager jumps to the first real
 * item, and auto play stops when one page or none remains.
 */
package app.banner.fragment;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelnoren.audiobook.widget.banner.BannerView;
import com.pelnoren.audiobook.widget.banner.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter extends FragmentStatePagerAdapter {

    public BannerView bannerView;
    public BannerViewPager bannerViewPager;

    public ArrayList fragments;

    public BannerAdapter(FragmentManager fm, BannerView bannerView) {
        super(fm);
        this.bannerView = bannerView;
        this.bannerViewPager = bannerView.viewPager;
        this.fragments = new ArrayList();
    }

    public abstract PageFragmentBase createFragment(Object object);

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return createFragment(getItemAt(position));
    }

    // save nothing
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }


    public final Object getItemAt(int realPosition) {
        // An out-of-range position yields null rather than throwing.
        if (realPosition < 0 || realPosition >= fragments.size()) {
            return null;
        }
        return fragments.get(realPosition);
    }

    public ArrayList getFragments() {
        return fragments;
    }

    public BannerViewPager getBannerViewPager() {
        return bannerViewPager;
    }

    public final void setData(List list) {
        fragments.clear();
        if (list != null) {
            // 多于一条时首尾各补一条，用于循环滚动
            if (list.size() > 1) {
                // Example: [A, B, C] becomes [C, A, B, C, A].
                fragments.add(list.get(list.size() - 1));
            }
            fragments.addAll(list);
            if (list.size() > 1) {
                fragments.add(list.get(0));
            }
        }
        notifyDataSetChanged();

        // A null list still clears the pages and refreshes the view, but it leaves the current
        // page unchanged.
        if (list != null) {
            // 有补位时第一条真实数据在位置 1
            if (list.size() > 1) {
                bannerViewPager.setCurrentItem(1, false);
            } else {
                bannerViewPager.setCurrentItem(0, false);
            }
        }

        if (fragments.size() <= 1) {
            bannerView.stopAutoPlay();
        }
        bannerView.invalidate();
        bannerView.updateIndicatorVisibility();

    }

    public boolean isLooping() {
        return true;
    }
}
