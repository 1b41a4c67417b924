package click;

import android.os.SystemClock;

/**
 * Guards actions against double taps: the first call in a while passes, a second within 500 ms
 * (the same interval as listener.ClickListener) does not.
 */
public final class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500L;
    /**
     * Shared by all callers: a tap on one control blocks a tap on any other within the interval.
     */
    private static long lastClickTime;

    private ClickUtils() {
    }

    public static synchronized boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        // 0 means no tap yet. Rejected taps do not move the mark: taps at 1000, 1400 and 1600 ms
        // pass, fail, then pass.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
