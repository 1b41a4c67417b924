package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mayday.readit.R;

/**
 * A container that shows its content or, over it, one of three state views: loading (1), failed
 * (2) or empty (8); content (4) hides them all. Each state view comes from a layout that the
 * loadingLayout, failedLayout and emptyLayout attributes may replace. A tap on the failed view's
 * R.id.state_retry view goes to the retry listener.
 */
public class StateFrameLayout extends FrameLayout {

    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CONTENT = 4;
    public static final int STATE_EMPTY = 8;

    /**
     * Marks a screen that hosts a StateFrameLayout; the layout calls no member of it.
     */
    public interface StateListener {
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public final View loadingView;
    public final View failedView;
    public final View emptyView;
    public int currentState = STATE_CONTENT;
    public OnRetryListener retryListener;

    public StateFrameLayout(Context context) {
        this(context, null);
    }

    public StateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to the built-in state layout. The TypedArray must be recycled
        // once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateFrameLayout);
        int loadingLayout = a.getResourceId(R.styleable.StateFrameLayout_loadingLayout, R.layout.view_state_loading);
        int failedLayout = a.getResourceId(R.styleable.StateFrameLayout_failedLayout, R.layout.view_state_failed);
        int emptyLayout = a.getResourceId(R.styleable.StateFrameLayout_emptyLayout, R.layout.view_state_empty);
        a.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against this parent so the layout params come from the XML, but attached only
        // by the addView below.
        loadingView = inflater.inflate(loadingLayout, this, false);
        failedView = inflater.inflate(failedLayout, this, false);
        emptyView = inflater.inflate(emptyLayout, this, false);
        // A failed layout without an R.id.state_retry view makes the whole failed view the retry
        // target.
        View retry = failedView.findViewById(R.id.state_retry);
        (retry != null ? retry : failedView).setOnClickListener(v -> {
            // The listener is read at tap time, so one set after construction still applies.
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        // All state views start hidden, matching the initial STATE_CONTENT.
        for (View view : new View[]{loadingView, failedView, emptyView}) {
            view.setVisibility(GONE);
            addView(view);
        }
    }

    /**
     * Shows the view of the state; a value that is none of the four is ignored.
     */
    public void setState(int state) {
        // Although the values are single bits, they are compared only for equality: a combination
        // such as 3 is ignored and currentState keeps its value.
        if (state != STATE_LOADING && state != STATE_FAILED && state != STATE_CONTENT && state != STATE_EMPTY) {
            return;
        }
        currentState = state;
        loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        failedView.setVisibility(state == STATE_FAILED ? VISIBLE : GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        // the state views are added before the XML children, so they are brought over the content
        if (state != STATE_CONTENT) {
            (state == STATE_LOADING ? loadingView : state == STATE_FAILED ? failedView : emptyView).bringToFront();
        }
    }

    public int getState() {
        return currentState;
    }

    /**
     * Same value as getState.
     */
    public int getCurrentState() {
        return currentState;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    /**
     * Same as setOnRetryListener.
     */
    public void setRetryListener(OnRetryListener listener) {
        setOnRetryListener(listener);
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getFailedView() {
        return failedView;
    }

    public View getEmptyView() {
        return emptyView;
    }
}
