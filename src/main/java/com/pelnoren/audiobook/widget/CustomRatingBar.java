/*
 * Wraps AppCompatRatingBar so that one listener gets both the usual rating changes, reported with
 * this bar as the source, and a final call with the rating when a touch ends.
 */
package com.pelnoren.audiobook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * The star bar of the rating views: its listener hears every change of the rating and, when the
 * finger is lifted, the rating the user settled on.
 */
public class CustomRatingBar extends AppCompatRatingBar {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(CustomRatingBar ratingBar, float rating, boolean fromUser);

        void onRatingChangeFinished(float rating);
    }

    private OnRatingBarChangeListener ratingListener;

    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is kept for the touch-up call and adapted to the platform listener; passing
     * null clears both.
     */
    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.ratingListener = listener;
        super.setOnRatingBarChangeListener(listener == null ? null
                : (ratingBar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Only the ACTION_UP of an enabled, non-indicator bar reports a finished rating. The super
        // call runs first, so getRating already holds the value the touch set; a cancelled gesture
        // reports nothing.
        if (isEnabled() && !isIndicator() && event.getActionMasked() == MotionEvent.ACTION_UP && ratingListener != null) {
            ratingListener.onRatingChangeFinished(getRating());
        }
        return handled;
    }
}
