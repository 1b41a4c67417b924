/*
 * Looping, auto-advancing pager that accepts only a BannerAdapter. Positions 0 and count-1 act as
 * copies standing for real items count-3 and 0. Its internal listener is the only one registered
 * with ViewPager. That listener maps positions to real indices for the outer listener and pauses
 * auto-play while the user drags. On idle it jumps from a copy to its real twin without animation,
 * then resumes. Auto-play ticks come from a single-thread scheduler and post a one-page advance to
 * the UI thread, while a replaced scroller sets how long non-drag scrolls animate.
 */
package com.pelnoren.audiobook.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppLogger;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.banner.fragment.BannerAdapter;

public class BannerViewPager extends ViewPager {
    /**
     * Replaced on every start. Stopping shuts it down but keeps the reference.
     */
    public ScheduledExecutorService scheduler;
    public boolean autoPlayEnabled;
    public int autoPlayDelay;
    public int autoPlayInterval;
    public boolean touchDisabled;
    public OnPageChangeListener outerPageListener;
    public BannerAdapter adapter;
    /**
     * Stays null if the scroller swap in init fails.
     */
    public PageScroller scroller;

    /**
     * The numeric values match the integer read from the banner's alignment attribute.
     */
    public enum IndicatorAlign {
        centry(0),
        left(1),
        right(2);
        public int value;

        IndicatorAlign(int value) {
            this.value = value;
        }

        /**
         * Builds a new array on every call.
         */
        public static IndicatorAlign[] valuesArray() {
            return new IndicatorAlign[]{centry, left, right};
        }
    }

    public BannerViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Non-drag scrolls use the configured duration whatever ViewPager asks for, while scrolls
     * during a drag keep ViewPager's own timing.
     */
    public class PageScroller extends Scroller {
        public int duration = 500;

        public PageScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, isDragging ? duration : this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if (isDragging) {
                super.startScroll(startX, startY, dx, dy);
            } else {
                super.startScroll(startX, startY, dx, dy, this.duration);
            }
        }
    }

    /**
     * Set by internalPageListener: true once a drag starts and false when scrolling goes idle.
     */
    public boolean isDragging;

    public final void init() {
        // The override below passes this internal listener to ViewPager, and every later listener
        // becomes outerPageListener.
        setOnPageChangeListener(internalPageListener);
        // swap ViewPager's own scroller for one whose scroll duration can be controlled
        try {
            Class<ViewPager> viewPagerClass = ViewPager.class;
            Field mScroller = viewPagerClass.getDeclaredField("j");
            mScroller.setAccessible(true);
            PageScroller pageScroller = new PageScroller(getContext(), new AccelerateInterpolator());
            // Any failure in the swap is swallowed, which leaves scroller null and ViewPager's
            // default scroll timing in place.
            mScroller.set(BannerViewPager.this, pageScroller);
            scroller = pageScroller;
        } catch (Exception e) {

        }
    }

    /**
     * Example: startAutoPlay(3000, 500) waits 3000 ms, then advances every 3500 ms, and each move
     * animates for 500 ms. With no adapter or a single page, only the timing is stored and
     * auto-play is not turned on.
     */
    public void startAutoPlay(int duration, int interval) {
        this.autoPlayDelay = duration;
        this.autoPlayInterval = interval;
        if (scroller != null) {
            scroller.setDuration(interval);
        }
        if (adapter != null && adapter.getCount() > 1) {
            autoPlayEnabled = true;
            startScheduler();
        }
    }

    public final void startScheduler() {
        // Shutting down the previous executor first keeps a single schedule running, for instance
        // when resuming after a drag.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        if (adapter != null && adapter.getCount() > 1) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first tick waits autoPlayDelay, and each later one waits autoPlayDelay +
            // autoPlayInterval, both in milliseconds.
            scheduler.scheduleAtFixedRate(autoScrollRunnable, this.autoPlayDelay, this.autoPlayDelay + this.autoPlayInterval, TimeUnit.MILLISECONDS);
        }
    }

    public void stopAutoPlay() {
        // Clearing the flag keeps the idle handler from restarting ticks. stopScheduler alone
        // would only pause them.
        autoPlayEnabled = false;
        stopScheduler();
    }

    public final void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A null adapter also fails this check and throws.
        if (!(adapter instanceof BannerAdapter)) {
            throw new IllegalArgumentException("Please use BannerAdapter<?>");
        }
        this.adapter = (BannerAdapter) adapter;
        super.setAdapter(adapter);
    }

    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks run on the scheduler thread, so the page change is posted to the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.logDebug("log_banner", "mAutoScrollRunnable--run");
                    // Moving onto the trailing copy is undone by checkLoop once scrolling goes
                    // idle.
                    setCurrentItem(getCurrentItem() + 1, true);
                }
            });
        }
    };

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only the internal listener reaches ViewPager. Any other listener, including null,
        // replaces outerPageListener.
        if (internalPageListener != listener) {
            outerPageListener = listener;
        } else {
            super.setOnPageChangeListener(listener);
        }
    }

    public OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (outerPageListener != null) {
                // The position is mapped to its real item, while the offsets pass through
                // unchanged.
                outerPageListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageSelected(int position) {
            if (outerPageListener != null) {
                outerPageListener.onPageSelected(toRealPosition(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (outerPageListener != null) {
                outerPageListener.onPageScrollStateChanged(state);
            }
            switch (state) {
                case SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    if (autoPlayEnabled) {
                        // Stops ticks so auto-play does not move the page under the finger.
                        // autoPlayEnabled stays set, so the idle state can resume them.
                        stopScheduler();
                    }
                    break;
                case SCROLL_STATE_IDLE:
                    isDragging = false;
                    // The loop jump happens before the scheduler restarts, so the next tick starts
                    // from a real page.
                    checkLoop();
                    if (autoPlayEnabled) {
                        startScheduler();
                    }
                    break;
            }
        }
    };

    /**
     * Example with 5 pages: resting on 0 jumps to 3, and resting on 4 jumps to 1, both without
     * animation. With one page or none, nothing moves.
     */
    public final void checkLoop() {
        if (adapter.getCount() > 1) {
            int loopPosition = getCurrentItem();
            if (loopPosition == 0) {
                setCurrentItem(adapter.getCount() - 2, false);

            } else if (loopPosition == adapter.getCount() - 1) {
                setCurrentItem(1, false);
            }
        }
    }

    /**
     * Example with count 5: 0 maps to 2, 4 maps to 0 and 2 maps to 1. With one page or none the
     * position is returned as is, and in edit mode the adapter is never read.
     */
    public int toRealPosition(int position) {
        if (!isInEditMode()) {
            int realPosition = position;
            int count = adapter.getCount();
            if (count > 1) {
                if (position == 0) {
                    realPosition = count - 3;
                } else if (position == count - 1) {
                    realPosition = 0;
                } else {
                    realPosition = position - 1;
                }
            }
            return realPosition;
        }
        return position;
    }

    public void setDisableTouch(boolean disable) {
        touchDisabled = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is disabled, both interception and handling return false, so swipes do not
        // move the pages.
        return !touchDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !touchDisabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent chain not to intercept any gesture on this pager, even while touch is
        // disabled.
        getParent().requestDisallowInterceptTouchEvent(true);
        // When there are no page views yet, the event is refused.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
