package listener;

import android.os.SystemClock;
import android.view.View;

import party.analytics.android.sdk.autotrack.Helper;

/**
 * The app's click listener. A click that comes less than MIN_CLICK_INTERVAL ms after the last
 * handled one is dropped, so a double tap opens a screen or sends a request only once; every
 * handled click is tracked and then handed to the hook a subclass overrides.
 * <p>
 * The callers name that hook onViewClick, onSingleClick, onItemViewClick, onViewClicked or
 * onClicked: each default hands the view on to the next, so whichever one a subclass overrides
 * receives the click. A subclass that overrides onClick itself bypasses the guard.
 */
public abstract class ClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 500L;

    /**
     * Time of the last handled click on the elapsedRealtime clock; 0 before the first one.
     */
    public long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The 0 check lets the first click through even within 500 ms of boot, when now itself is
        // below the interval.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only handled clicks move the mark. Taps at 1000, 1400 and 1600 ms: 1400 is dropped, and
        // 1600 is handled because 1600 - 1000 >= 500.
        lastClickTime = now;
        Helper.trackViewOnClick(v);
        onViewClick(v);
    }

    public void onViewClick(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
        onItemViewClick(v);
    }

    public void onItemViewClick(View v) {
        onViewClicked(v);
    }

    public void onViewClicked(View v) {
        onClicked(v);
    }

    public void onClicked(View v) {
    }
}
