/*
 * Robolectric tests that build the app's custom views and check what they do, using plain Android
 * views, canvases and motion events. The two static helpers give a view a fixed size and read back
 * the corner radius its outline provider reports, and several tests share them. Tests that need a
 * window or a real parent chain build an Activity and idle the main looper so that queued layout
 * work runs before the assertions. Canvas and parent subclasses record what a view draws, or what
 * it asks of its parent, so the test can compare it with the expected values.
 */
package com.pelnoren.audiobook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.util.DensityUtils;
import checkin.CheckInData;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.base.InfiniteRotateImageView;
import com.pelnoren.audiobook.widget.textview.MyElideTextView;
import com.pelnoren.chunk.app.widget.NestedScrollableHost;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    /**
     * Views created from this context get the Theme_Readit theme, so attributes they resolve
     * through it have values even when they are not attached to an Activity.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Readit);

    /**
     * Forces an exact w by h measure and lays the view out at the origin, so size-dependent
     * outlines and drawing have real bounds.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Asks the view's own outline provider to fill a fresh Outline and returns its corner radius,
     * which is the radius that clipToOutline uses.
     */
    private static float outlineRadius(View v) {
        Outline outline = new Outline();
        v.getOutlineProvider().getOutline(v, outline);
        return outline.getRadius();
    }

    @Test
    public void roundedAndBlurredContainersClipToTheirCornersAndBlurWhatIsBehind() {
        // An explicit 4px roundRadius on the frame, compared with no attributes on the constraint
        // layout, which falls back to a 25dp default.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.roundRadius, "4px").build();
        RoundFrameLayout frame = new RoundFrameLayout(ctx, attrs);
        RoundConstraintLayout constraint = new RoundConstraintLayout(ctx, null);
        layout(frame, 100, 50);
        layout(constraint, 100, 50);
        assertTrue(frame.getClipToOutline());
        assertEquals(4f, outlineRadius(frame), 0f);
        assertEquals(DensityUtils.dpToPxF(25f), outlineRadius(constraint), 0f);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundBlurView blur = new RoundBlurView(activity, null);
        activity.setContentView(blur, new ViewGroup.LayoutParams(200, 200));
        // Runs pending main-thread work so the blur view is attached and laid out at 200 by 200
        // before pre-draw is dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        blur.getViewTreeObserver().dispatchOnPreDraw();
        final Rect drawnAt = new Rect();
        // This canvas draws nothing and keeps only the destination rect of the last drawBitmap
        // call, so drawnAt shows where the backdrop bitmap landed.
        blur.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawnAt.set(dst);
            }
        });
        assertTrue(blur.getClipToOutline());
        assertEquals(DensityUtils.dpToPxF(15f), outlineRadius(blur), 0f);
        assertEquals(new Rect(0, 0, 200, 200), drawnAt); // the blurred backdrop fills it
    }

    @Test
    public void loadingViewSpinsItsImageWhileShownAndAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loading = new LoadingView(activity, null);
        InfiniteRotateImageView spinner = loading.findViewById(R.id.iv_loading);
        // Before the view is attached, the spinner has no rotation animation.
        assertNull(spinner.rotateAnimation);
        activity.setContentView(loading);
        assertNotNull(spinner.getAnimation());
        // A repeat count of -1 is Animation.INFINITE, so the spin never stops on its own, and each
        // turn takes 1000 ms.
        assertEquals(-1, spinner.rotateAnimation.getRepeatCount());
        assertEquals(1000, spinner.rotateAnimation.getDuration());
        // Hiding the spinner drops its animation, and showing it again while attached starts a new
        // one.
        spinner.setVisibility(View.GONE);
        assertNull(spinner.rotateAnimation);
        spinner.setVisibility(View.VISIBLE);
        assertNotNull(spinner.rotateAnimation);
        ((ViewGroup) loading.getParent()).removeView(loading);
        assertNull(spinner.rotateAnimation);
        spinner.setVisibility(View.VISIBLE); // detached: stays still
        assertNull(spinner.rotateAnimation);
    }

    @Test
    public void elideTextViewDrawsADiagonalLineInItsColour() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.elideLineColor, "#FF0000").build();
        MyElideTextView text = new MyElideTextView(ctx, attrs);
        layout(text, 100, 40);
        // Slots 0 to 3 hold the line's end points and slot 4 holds the paint colour as a float, so
        // the last drawLine call overwrites earlier ones.
        final float[] line = new float[5];
        text.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                line[0] = x0; line[1] = y0; line[2] = x1; line[3] = y1; line[4] = paint.getColor();
            }
        });
        // from (0, 4dp) at the top left to the right edge, 3dp above the bottom
        assertEquals(0f, line[0], 0f);
        assertEquals(DensityUtils.dp2px(4f), line[1], 0f);
        assertEquals(100f, line[2], 0f);
        assertEquals(40 - DensityUtils.dp2px(3f), line[3], 0f);
        // The colour int is cast to float so it compares with the value stored in line[4].
        assertEquals((float) Color.RED, line[4], 0f);
    }

    @Test
    public void autoAdaptViewsTakeTheirHeightFromTheirWidth() {
        AttributeSet ratio = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectHeightRatio, "1.5").build();
        AutoAdaptHeightFrameLayout frame = new AutoAdaptHeightFrameLayout(ctx, ratio);
        // Width 300 with ratio 1.5 gives a height of 300 / 1.5 = 200, so the AT_MOST limit of 10
        // does not cap it.
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
        assertEquals(200, frame.getMeasuredHeight());
        AutoAdaptHeightImageView image = new AutoAdaptHeightImageView(ctx, Robolectric.buildAttributeSet().build());
        // No aspect attribute is given, so the image uses its default ratio, and a width of 1000
        // must come out 469 tall.
        image.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(469, image.getMeasuredHeight());

        AttributeSet extra = Robolectric.buildAttributeSet().addAttribute(R.attr.extraHeight, "10px").addAttribute(R.attr.extraWidth, "20px").build();
        PaddingImageView padded = new PaddingImageView(ctx, extra);
        padded.setPadding(8, 8, 8, 8);
        // The measured size ignores the exact width of 500: width is 8 + 8 padding + 20 extraWidth
        // = 36, and height is 8 + 8 + 10 extraHeight = 26.
        padded.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(36, padded.getMeasuredWidth());
        assertEquals(26, padded.getMeasuredHeight());
    }

    @Test
    public void centerLayoutManagerScrollsTheItemToTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new CenterLayoutManager(activity, RecyclerView.VERTICAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Fixed 100px rows in a 1000px-high list, so 10 rows fit on screen and position 20
                // starts off-screen.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        FrameLayout host = new FrameLayout(activity);
        host.addView(list, new FrameLayout.LayoutParams(300, 1000));
        activity.setContentView(host);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(20);
        // Three seconds of looper time let the smooth scroll finish before the row's position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View item = list.getLayoutManager().findViewByPosition(20);
        // The row's vertical midpoint must equal the list's midpoint: 1000 / 2 = 500.
        assertEquals(500, (item.getTop() + item.getBottom()) / 2);
    }

    @Test
    public void nestedScrollableHostKeepsParallelDragsForAChildThatCanScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] disallowed = new boolean[1];
        // The page records the last value the host passes to requestDisallowInterceptTouchEvent,
        // so each assertion below sees how the host decided on that event.
        final FrameLayout page = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NestedScrollableHost host = new NestedScrollableHost(activity, null);
        host.addView(new View(activity) { // a strip at its start: it can scroll on to the right only
            @Override
            public boolean canScrollHorizontally(int direction) {
                return direction > 0;
            }
        });
        page.addView(host);
        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The single page always reuses the same view, so the host stays inside the
                // pager's only item.
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        // A 200 by 100 pager, which pages horizontally by default, so horizontal drags compete
        // with the child's horizontal scrolling.
        activity.setContentView(pager, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // On ACTION_DOWN the host claims the gesture at once, before any direction is known.
        host.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
        assertTrue(disallowed[0]);
        // The move is 100px straight down from the down point, across the pager's axis, so the
        // host hands the decision back up.
        host.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 150, 0));
        assertFalse(disallowed[0]); // across the pager: the pager's parents may take it
        // Measured from the down point at (150, 50) this is 100px to the left, which scrolls
        // content in the positive direction, and the child can go that way.
        host.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 50, 0));
        assertTrue(disallowed[0]); // leftwards: the child scrolls on
        // 100px to the right asks for the negative direction, which the child refuses, so the
        // parents may intercept and the pager can page.
        host.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, 50, 0));
        assertFalse(disallowed[0]); // rightwards at its start: the pager pages
    }

    @Test
    public void topViewShowsItsTitleAndItsBackFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopView top = new TopView(activity, null);
        activity.setContentView(top);
        // With a back button shown, the left slot holds the back image and its text view is
        // hidden.
        top.setTitleWithBack("Books");
        assertEquals("Books", top.getAppTitle());
        assertEquals(View.VISIBLE, top.leftLayout.getVisibility());
        assertEquals(View.GONE, top.leftText.getVisibility());
        assertEquals(R.drawable.public_back_48, shadowOf(top.leftImage.getDrawable()).getCreatedFromResId());
        top.getRightTextView().setText("Edit");
        // Setting text on the right TextView alone does not make the right slot visible.
        assertEquals(View.GONE, top.rightLayout.getVisibility());
        top.leftLayout.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkInContentViewShowsTodayPastAndComingDays() {
        CheckInContentView view = new CheckInContentView(ctx, null);
        TextView day = view.findViewById(R.id.tv_day_name);
        TextView amount = view.findViewById(R.id.tv_sign_amount);
        ImageView tick = view.findViewById(R.id.iv_tick_icon);
        // The first CheckInData argument is the day and bind's second argument is the current day,
        // so day 3 of 3 is labelled Today, with a +20 amount, the bright heart and the highlight
        // colour.
        view.bind(new CheckInData(3, false, 20), 3);
        assertEquals("Today", day.getText().toString());
        assertEquals("+20", amount.getText().toString());
        assertEquals(R.drawable.sign_icn_love_big, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(ctx.getColor(R.color.color_ff3c7e), day.getCurrentTextColor());
        // A past day whose second argument is true shows its number, a tick and half alpha.
        view.bind(new CheckInData(1, true, 5), 3);
        assertEquals("Day 1", day.getText().toString());
        assertEquals(R.drawable.sign_icn_tick, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(0.5f, tick.getAlpha(), 0f);
        // A past day not checked in gets the grey heart, and alpha goes back to 1 because the view
        // is reused from the bind above.
        view.bind(new CheckInData(2, false, 5), 3);
        assertEquals(R.drawable.sign_icn_love_big_grey, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(1f, tick.getAlpha(), 0f);
        // A coming day keeps the plain heart but uses the muted text colour, so the highlight
        // applies only to the current day.
        view.bind(new CheckInData(5, false, 8), 3);
        assertEquals(R.drawable.sign_icn_love_big, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(ctx.getColor(R.color.color_2d_80_to_white_30), day.getCurrentTextColor());
    }

    @Test
    public void touchRoutingViewsKeepTouchesFromChildrenOrParentsAsSet() {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        final boolean[] childTouched = new boolean[1];
        InterceptConstraintLayout constraint = new InterceptConstraintLayout(ctx, null);
        constraint.addView(new View(ctx) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return childTouched[0] = true;
            }
        }, 10, 10);
        layout(constraint, 10, 10);
        InterceptFrameLayout frame = new InterceptFrameLayout(ctx, null);
        InterceptRecycleView list = new InterceptRecycleView(ctx, null);
        // Interception is off by default, so the frame lets a down event through to its children.
        assertFalse(frame.onInterceptTouchEvent(down));
        constraint.setIntercept(true);
        frame.setIntercept(true);
        list.setIntercept(true);
        // Once intercept is set, the constraint layout reports the down as handled while its
        // child's onTouchEvent never runs.
        assertTrue(constraint.dispatchTouchEvent(down));
        assertFalse(childTouched[0]);
        assertTrue(frame.onInterceptTouchEvent(down));
        assertTrue(list.onTouchEvent(down));

        // As with the pager page above, this parent records what the award list asks of it on each
        // event.
        final boolean[] disallowed = new boolean[1];
        FrameLayout parent = new FrameLayout(ctx) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        AwardDetailRecyclerView awards = new AwardDetailRecyclerView(ctx, null);
        parent.addView(awards);
        // A down makes the list ask its parent not to intercept, so it owns the gesture from the
        // start.
        awards.dispatchTouchEvent(down);
        assertTrue(disallowed[0]);
        awards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 50, 0));
        assertFalse(disallowed[0]); // a vertical drag it cannot scroll goes back to the parent
        awards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 5, 0));
        assertTrue(disallowed[0]); // horizontal drags stay in the list
    }
}
