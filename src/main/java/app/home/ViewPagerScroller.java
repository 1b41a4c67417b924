/*
 * A Scroller that ignores any requested duration and uses scrollDuration (2000 ms by default) for
 * every scroll. attachTo puts it into a ViewPager's private mScroller field by reflection, so page
 * changes animate over that fixed time. setDuration affects only scrolls that start afterwards.
 */
package app.home;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 设置ViewPager的持续滑动时间
 */
public class ViewPagerScroller extends Scroller {
    public int scrollDuration = 2 * 1000;// 滑动时长(毫秒)

    /**
     * 设置滑动时长
     */
    public void setDuration(int duration) {
        scrollDuration = duration;
    }

    public ViewPagerScroller(Context context) {
        super(context);
    }

    // 通过反射替换ViewPager内部的Scroller
    public void attachTo(ViewPager viewPager) {
        // If the field lookup or assignment fails, the stack trace is printed and the pager keeps
        // its own scroller.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded in favor of scrollDuration.
        super.startScroll(startX, startY, dx, dy,scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
