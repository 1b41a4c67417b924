/*
 * Supplies the banner pager with one BannerFragment per BannerListInfo item, passing each the
 * source given at construction and the current click listener.
 */
package app.banner;

import androidx.fragment.app.FragmentManager;

import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.widget.banner.BannerView;

import listener.ClickListener;
import app.banner.fragment.BannerAdapter;
import app.banner.fragment.PageFragmentBase;

/**
 *
 * 横幅适配器
 *
 */
public class BannerPagerAdapter extends BannerAdapter {

    /**
     * Read when each fragment is created. Set it before pages are built, because fragments created
     * earlier keep the previous value.
     */
    public ClickListener clickListener = null;

    public String source;

    public BannerPagerAdapter(FragmentManager fragmentManager, BannerView bannerView, String source) {
        super(fragmentManager, bannerView);
        this.source = source;
    }

    @Override
    public PageFragmentBase createFragment(Object data) {
        return createFragment((BannerListInfo) data);
    }

    public BannerFragment createFragment(BannerListInfo data) {
        return BannerFragment.newInstance(source, data, clickListener);
    }
}
