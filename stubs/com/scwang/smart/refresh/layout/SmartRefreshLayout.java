/*
 * Moves only its first child, through translationY, and leaves an empty gap above or below it
 * where the library would lay out a header or footer view; no header or footer can be set here.
 */
package com.scwang.smart.refresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.state.RefreshState;
import refresh.RefreshLayout;

/**
 * STAND-IN for Smart Refresh Layout (io.github.scwang90:refresh-layout-kernel), whose published
 * AARs are built on the old support library and do not load beside AndroidX. Own code, written from
 * the app's calls: it hosts one content view. Pulling the content down while it is at its top moves
 * it by the finger's travel times the drag rate; let go past the header height (100dp) it stays
 * there and the refresh listener is called, until finishRefresh. Pulling up at its bottom does the
 * same for loading more (60dp footer, finishLoadMore). Shorter pulls spring back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int headerHeight;
    private final int footerHeight;
    private float dragRate = 0.5f;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = content();
            if (enableAutoLoadMore && enableLoadMore && state == RefreshState.None && content != null
                    && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                startLoadMore(false);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (100 * density + 0.5f);
        footerHeight = (int) (60 * density + 0.5f);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // Does not record that load-more was set by hand, so a later setOnLoadMoreListener with a
        // listener turns it back on; the library remembers a manual setting and then leaves it
        // alone.
        this.enableLoadMore = enabled;
        return this;
    }

    /** Whether reaching the content's bottom by scrolling starts loading more by itself. */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        this.enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDragRate(float dragRate) {
        this.dragRate = dragRate;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** Starts a refresh as if pulled (the content moves down by the header height). */
    public boolean autoRefresh() {
        if (!enableRefresh || state == RefreshState.Refreshing || state == RefreshState.Loading) {
            return false;
        }
        state = RefreshState.Refreshing;
        animateTo(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            state = RefreshState.None;
            animateTo(0);
        }
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            state = RefreshState.None;
            animateTo(0);
        }
        return this;
    }

    private boolean isPulling() {
        return state == RefreshState.PullDownToRefresh || state == RefreshState.PullUpToLoad;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void startLoadMore(boolean pulled) {
        state = RefreshState.Loading;
        animateTo(pulled ? -footerHeight : 0);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void moveTo(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state == RefreshState.Refreshing || state == RefreshState.Loading) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = RefreshState.None;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)
                        || -dy > touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
                    state = dy > 0 ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad;
                    downY = ev.getY() - Math.signum(dy) * touchSlop;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return content() != null && state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (isPulling() || state == RefreshState.None && content() != null) {
                    // The offset follows the finger linearly, with no upper limit; the library
                    // damps the drag past the header height, so the pull slows toward a maximum.
                    float value = (ev.getY() - downY) * dragRate;
                    state = value > 0 ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad;
                    moveTo(value > 0 ? (enableRefresh ? value : 0) : (enableLoadMore ? value : 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling()) {
                    if (offset >= headerHeight) {
                        state = RefreshState.None;
                        autoRefresh();
                    } else if (-offset >= footerHeight) {
                        startLoadMore(true);
                    } else {
                        state = RefreshState.None;
                        animateTo(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
