/*
 * Two time helpers: a millisecond difference kept within one day, and the default zone's current
 * UTC offset in minutes.
 */
package app.support;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class TimeUtils {
    /**
     * Returns end minus start only when it lies between 0 and 86,400,000 ms inclusive; for
     * example, start 5000 and end 2000 give 0.
     */
    public static long getElapsedWithinDay(long start, long end) {
        long elapsed = end - start;

        if (elapsed >= 0 && elapsed <= TimeUnit.DAYS.toMillis(1)) {
            return elapsed;
        }

        return 0;
    }

    public static Integer getTimeZoneOffsetMinutes() {
        Integer tz = null;
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // The sign is flipped, so UTC+8 gives -(28,800,000 + 0) / 60000 = -480.
            tz = -(calendar.get(Calendar.ZONE_OFFSET) +
                    calendar.get(Calendar.DST_OFFSET)) / 60000;
        } catch (Exception e){
            DebugLog.logException(e);
        }
        return tz;
    }
}
