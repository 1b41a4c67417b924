/*
 * Drives a ViewPager of floating-window entries that loops by repeating the items, advances on its
 * own through a main-thread Handler, and shows a live countdown on type-0 entries. setData resets
 * the pager, gives FloatWindowAdapter the items, reattaches it and posts the first auto-scroll
 * message. AutoScrollHandler then re-posts that message every intervalMillis. The page-change
 * listener pauses scrolling while the user drags and moves edge pages back to the middle. The
 * adapter refreshes its countdown text with a CountdownTimer and finds the current page through
 * the PageIndexProvider the controller supplies. Clicks reach FloatWindowListener through each
 * page's tag.
 */
package app.webintent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.event2.GlobalEventBus;
import app.user.FloatWindowPresenter;
import app.util.AppLogger;
import app.util.CountdownTimer;
import app.util.StringCodec;
import app.util.TimeUtils;

import com.pelnoren.audiobook.model.FloatWindowInfoList;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.mayday.readit.R;

import app.meldelor.ConfigManager;

import image.ImageLoader;
import image.ImageOptions;

import image.ImageRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

import listener.ClickListener;

import org.json.JSONObject;

public class FloatWindowController {

    /**
     * Callbacks to the owner: onItemClick gets the FloatWindowPresenter stored as the clicked
     * page's tag, and onPageChanged gets the pager position and the item index it maps to.
     */
    public interface FloatWindowListener {
        void onItemClick(View view, FloatWindowPresenter info);

        void onPageChanged(int position, int realPosition);
    }

    /**
     * Lets the adapter ask which pager page is showing without holding the pager itself.
     */
    private interface PageIndexProvider {
        int getCurrentPage();
    }

    /**
     * Advances the pager one page per message and holds the controller only weakly, so a queued
     * message does not keep the controller reachable.
     */
    private static class AutoScrollHandler extends Handler {

        private final WeakReference outerRef;

        public AutoScrollHandler(FloatWindowController controller) {
            super(Looper.getMainLooper());
            this.outerRef = new WeakReference(controller);
        }

        /**
         * Drops the message without re-posting it if the controller or pager is gone, if the pager
         * has another adapter (reset sets it to null), or if there is one page or none; reset and
         * hide end the loop this way.
         */
        public void handleMessage(Message msg) {
            FloatWindowController controller = (FloatWindowController) this.outerRef.get();
            if (controller != null) {
                ViewPager innerPager = (ViewPager) controller.pagerRef.get();
                if (innerPager != null && controller.adapter != null) {
                    if (innerPager.getAdapter() != controller.adapter) {
                        return;
                    } else if (controller.adapter.pageCount <= 1) {
                        return;
                    } else {
                        AppLogger.logDebug("log_float","---------------handler--------");
                        int currentPage = innerPager.getCurrentItem();
                        // On the last page, index 2n for n items, the pager jumps to page n
                        // without animation. Both pages show item 0, since 2n % n and n % n are 0,
                        // so the loop looks unbroken. With 3 items, page 6 jumps to page 3.
                        if (currentPage == controller.adapter.pageCount - 1) {
                            // 直接定位到中间项
                            innerPager.setCurrentItem(controller.adapter.pageCount >> 1, false);
                        } else {
                            innerPager.setCurrentItem(currentPage + 1, true);
                        }
                        // Re-posts itself, so scrolling continues until the messages are removed.
                        sendEmptyMessageDelayed(-1, controller.intervalMillis);
                    }
                }
            }
        }
    }

    /**
     * Builds the pages: with more than one item it lays out 2n+1 pages, each showing item position
     * % n, so the pager can start in the middle and be swiped either way.
     */
    private static class FloatWindowAdapter extends PagerAdapter {

        private final View.OnClickListener clickListener;
        private FloatWindowPresenter items[];
        /**
         * One title view per page position, reallocated by applyData and read by the countdown
         * code.
         */
        private TextView[] textViews;
        private ImageOptions displayOptions = ImageRequestBuilder.create().placeholder(R.drawable.suspend_loading_100)
                .error(R.drawable.suspend_loading_100)
                .fallback(R.drawable.suspend_loading_100)
                .build();
        private final Activity activity;
        private int realCount, pageCount;
        private final int style;
        /**
         * Countdown target in server seconds, last set by updateTime; it stays -1 until then.
         */
        private long currentTimeStampSeconds=-1;
        private PageIndexProvider pageIndexProvider;
        private CountdownTimer ticker;
        /**
         * Server second last handled by onTick, so several ticks within one second cause only one
         * update.
         */
        private long lastUpdatedSeconds=0;
        /**
         * Ensures ConfigManager receives only the first type-0 entry's data after each applyData.
         */
        private boolean configLoaded;
        private LinkedBlockingQueue recycledViews;

        private FloatWindowAdapter(Activity activity, View.OnClickListener clickListener, int style) {
            this.activity = activity;
            this.realCount = this.pageCount = 0;
            this.clickListener = clickListener;
            this.style = style;
            configLoaded = false;
        }

        /**
         * Stops and discards the timer; startTicker creates a new one when it is needed again.
         */
        public void stopTicker(){
            if(ticker != null){
                ticker.stop();
            }
            ticker = null;
        }

        /**
         * Creates the timer lazily with 500 as its interval and starts it only if it is not
         * running, so repeated calls do not start a second one.
         */
        private void startTicker(){
            if(ticker == null){
                ticker = new CountdownTimer(500, this::onTick);
            }
            if(!ticker.isRunning()) {
                ticker.start();
            }

        }

        /**
         * Takes a new countdown target. If the target is still ahead of server time, it writes the
         * remaining time into the current page's title and keeps the timer going; otherwise it
         * posts global event 3 and stops the timer. The target is stored either way for onTick.
         * Nothing happens if the current page lies outside 0..pageCount-1.
         */
        private void updateTime(long newTimestampSeconds){
            System.out.println(".updateTime  "+newTimestampSeconds+"  "+TimeUtils.formatCountdown(newTimestampSeconds));
            if(pageIndexProvider != null) {
                int currentItemIndex = pageIndexProvider.getCurrentPage();
                if(currentItemIndex >= 0 && currentItemIndex < pageCount) {
                    TextView currentTextView = this.textViews[currentItemIndex];

                    if(newTimestampSeconds > TimeUtils.getServerTimeSeconds()){
                        if(currentTextView != null){
                            currentTextView.setText(TimeUtils.formatCountdown(newTimestampSeconds));
                        }
                        startTicker();
                    }else{
                        GlobalEventBus.postGlobal(3);
                        stopTicker();
                    }
                    currentTimeStampSeconds = newTimestampSeconds;
                }
            }
        }

        /**
         * Removes only LinearLayout pages, the type instantiateItem returns. The queue then holds
         * just the most recently removed view, because it is cleared before each offer.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof  LinearLayout ){
                LinearLayout convertView = (LinearLayout) object;
                container.removeView(convertView);
                if (recycledViews == null) {
                    recycledViews = new LinkedBlockingQueue<>();
                }
                recycledViews.clear();
                recycledViews.offer(convertView);
            }
        }

        public int getCount() {
            return this.pageCount;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Inflates a new page every time and maps the pager position onto the data with a modulo:
         * with 3 items, position 5 shows item 2. realCount is not 0 here, because zero items give
         * zero pages.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            int dataPosition = position % this.realCount;

            LinearLayout convertView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.part_normal_room_float_window_image, container, false);

            convertView.setOnClickListener(clickListener);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv);
            textViews[position] = tvTitle;
            FloatWindowInfoList specificInfo = items[dataPosition].windowList;
            // Type-0 entries carry their data in the link. The link is decoded and parsed as JSON,
            // and its data object drives a fixed image, a visible title sized 6 for style 6 or 10
            // otherwise, and the countdown. If any step yields nothing, the page stays as
            // inflated.
            if(specificInfo.getType() == 0) {
                String data = StringCodec.decode(specificInfo.getLink());
                if(!TextUtils.isEmpty(data)){
                    JSONObject json = JsonUtils.parseJsonObject(data);
                    if(json != null) {
                        JSONObject jsonObjectData = json.optJSONObject("data");
                        if(jsonObjectData != null){
                            if(!configLoaded) {
                                ConfigManager.getInstance().setData(jsonObjectData);
                                configLoaded = true;
                            }
                            MeldeLorInfo meldeLorInfo = new MeldeLorInfo(jsonObjectData);
                            ImageLoader.getInstance().displayResource(R.drawable.limited_time_pack_100, imageView, displayOptions);
                            tvTitle.setVisibility(View.VISIBLE);
                            tvTitle.setTextSize((this.style == 6) ? 6 : 10);
                            updateTime(meldeLorInfo.getFloatWindowCountdown());
                        }
                    }
                }
            } else {
                // Other types hide the title and load the icon URL.
                tvTitle.setVisibility(View.GONE);

                ImageLoader.getInstance().displayUrl(specificInfo.getIcon(), imageView, displayOptions);
            }
            // The tag lets the shared click listener find the item for this page.
            convertView.setTag(items[dataPosition]);
            container.addView(convertView);
            return convertView;
        }

        /**
         * Timer callback that returns early unless the server second has changed. It then redraws
         * the countdown for the current page or, once the target is reached, posts event 3 and
         * stops the timer, as updateTime does.
         */
        private void onTick(long tick) {
            long currentTimeSeconds = TimeUtils.getServerTimeSeconds();
            System.out.println("----------.startDownTime  currentTimeSeconds="+currentTimeSeconds+", mCurrentTimeViewTimeStampSeconds="+TimeUtils.formatCountdown(currentTimeStampSeconds)+", mCurrentTimeViewTimeStampSeconds="+currentTimeStampSeconds+", mLastUpdatedTimeStampSeconds="+lastUpdatedSeconds);
            if(currentTimeSeconds == lastUpdatedSeconds){
                return;
            }
            lastUpdatedSeconds = currentTimeSeconds;
            if(pageIndexProvider != null) {
                int currentItemIndex = pageIndexProvider.getCurrentPage();
                if(currentItemIndex >= 0 && currentItemIndex < pageCount) {
                    TextView currentTextView = this.textViews[currentItemIndex];
                    if(currentTimeStampSeconds > currentTimeSeconds){
                        if(currentTextView != null){
                            currentTextView.setText(TimeUtils.formatCountdown(currentTimeStampSeconds));
                        }
                    }else{
                        GlobalEventBus.postGlobal(3);
                        stopTicker();
                    }
                }

            }
        }

        /**
         * Replaces the data and derives the page count: 0 or 1 items give that many pages, and n >
         * 1 items give 2n+1, so 3 items give 7. The title array and configLoaded are reset to
         * match, and options replace the defaults only when they are not null.
         */
        private void applyData(FloatWindowPresenter[] items, ImageOptions options) {
            this.items = items;
            this.realCount = items == null ? 0 : items.length;
            this.pageCount = (realCount > 1) ? ((realCount << 1) + 1) : realCount;
            if (options != null) {
                displayOptions = options;
            }
            textViews = new TextView[pageCount];
            configLoaded = false;
            this.notifyDataSetChanged();
        }

        void setPageIndexProvider(PageIndexProvider provider) {
            this.pageIndexProvider = provider;
        }

    }

    /**
     * Delay between auto-scroll messages, set by setData.
     */
    private long intervalMillis;

    /**
     * Pager held weakly; every use checks it for null first.
     */
    private final WeakReference pagerRef;

    private final View.OnClickListener clickListener;

    private final FloatWindowAdapter adapter;

    private final AutoScrollHandler handler;

    private FloatWindowListener listener;

    /**
     * With a null pager nothing is built: adapter, handler and click listener stay null, and the
     * other methods skip their work. Otherwise the adapter is attached and the page listener
     * installed, and data arrives later through setData.
     */
    public FloatWindowController(Activity activity, ViewPager pager, int id) {
        this.pagerRef = new WeakReference(pager);
        if (pager != null) {
            pager.setOffscreenPageLimit(1);
            this.clickListener = new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (listener != null) {
                        Object tag = view.getTag();
                        if (tag instanceof FloatWindowPresenter) {
                            listener.onItemClick(view, (FloatWindowPresenter) tag);
                        }
                    }
                }
            };
            this.adapter = new FloatWindowAdapter(activity, this.clickListener, id);
            // The provider field is initialized before this constructor body runs, so the adapter
            // receives a non-null provider.
            this.adapter.setPageIndexProvider(pageIndexProvider);
            this.handler = new AutoScrollHandler(this);
            pager.setAdapter(this.adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                private boolean dragging;

                // State 1 is dragging, which cancels pending auto-scroll. State 0 is idle:
                // scrolling resumes only if a drag stopped it. A pager resting on the first or
                // last page then moves to the middle without animation, which shows the same item
                // 0.
                public void onPageScrollStateChanged(int state) {
                    if (adapter.pageCount > 1) {
                        if (state == 1) {
                            dragging = true;
                            handler.removeCallbacksAndMessages(null);
                        } else if (state == 0) {
                            if (dragging) {
                                dragging = false;
                                handler.sendEmptyMessageDelayed(-1, intervalMillis);
                            }

                            int currentItem = pager.getCurrentItem();
                            if (currentItem == adapter.pageCount - 1 || currentItem == 0) {
                                // 直接定位到中间项
                                pager.setCurrentItem(adapter.pageCount >> 1, false);
                            }
                        }
                    }
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Reports the position and its item index; realCount is above 1 whenever pageCount
                // is, so the modulo never divides by zero.
                public void onPageSelected(int position) {
                    if (listener != null && adapter.pageCount > 1) {
                        listener.onPageChanged(position, position % adapter.realCount);
                    }

                }
            });
        } else {
            this.adapter = null;
            this.handler = null;
            this.clickListener = null;
        }
    }

    /**
     * Reads the live current item from the pager, or returns 0 once the pager is gone.
     */
    private final PageIndexProvider pageIndexProvider = new PageIndexProvider() {
        @Override
        public int getCurrentPage() {
            ViewPager viewPager = pagerRef == null ? null : (ViewPager)pagerRef.get();
            return viewPager == null ? 0 : viewPager.getCurrentItem();
        }
    };

    /**
     * The order matters: reset clears pending messages and detaches the adapter, applyData swaps
     * the data, and reattaching makes the pager rebuild every page. Auto-scroll starts only with
     * more than one page. A negative position starts on the middle page, pageCount >> 1: 4 items
     * give 9 pages, so page 4, which shows item 0.
     */
    public void setData(long interval, FloatWindowPresenter[] items, ImageOptions options, int position) {
        if (this.adapter != null) {
            this.reset();
            ViewPager pager = (ViewPager) this.pagerRef.get();
            if (pager != null) {
                this.adapter.applyData(items, options);
                this.intervalMillis = interval;
                pager.setAdapter(this.adapter);
                if (this.adapter.pageCount > 1 && this.handler != null) {
                    this.handler.sendEmptyMessageDelayed(-1, this.intervalMillis);
                }

                pager.setCurrentItem(position < 0 ? this.adapter.pageCount >> 1 : position, false);
            }
        }
    }

    /**
     * Detaches the pager from its parent if that parent is a ViewGroup.
     */
    public static void removeFromParent(ViewPager pager) {
        ViewParent parent = pager.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(pager);
        }
    }

    /**
     * Stops auto-scroll, then detaches the pager from its parent, either at once or, when deferred
     * is true, in a runnable posted to the pager's queue. The adapter stays attached.
     */
    public void hide(boolean deferred) {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        final ViewPager pager = (ViewPager) this.pagerRef.get();
        if (pager != null) {
            if (deferred) {
                pager.post(new Runnable() {
                    public void run() {
                        FloatWindowController.removeFromParent(pager);
                    }
                });
            } else {
                ViewParent parent = pager.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(pager);
                }
            }
        }

    }

    public void setListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Visibility 0 is View.VISIBLE, and only then does the animation start; any other value clears
     * a running animation.
     */
    public void setVisibility(Animation animation, int visibility) {
        ViewPager pager = (ViewPager) this.pagerRef.get();
        if (pager != null) {
            pager.setVisibility(visibility);
            if (visibility == 0) {
                if (animation != null) {
                    pager.startAnimation(animation);
                }
            } else {
                pager.clearAnimation();
            }

        }
    }

    /**
     * Stops auto-scroll and detaches the adapter, so any late message sees a different adapter and
     * does nothing.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ViewPager pager = (ViewPager) this.pagerRef.get();
        if (pager != null) {
            pager.setAdapter(null);
        }

    }
}
