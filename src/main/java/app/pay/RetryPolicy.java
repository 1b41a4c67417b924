/*
 * Tracks consecutive HTTP failures and the earliest time of the next attempt: recordResult updates
 * both, and shouldAttempt checks them against the clock. The instance methods are synchronized.
 */
package app.pay;

import java.util.concurrent.TimeUnit;

import app.time.Clock;

// http 状态码失败重试
public class RetryPolicy {
    public static final long DEFAULT_DELAY_MS = TimeUnit.HOURS.toMillis(24);
    public static final long MAX_DELAY_MS = TimeUnit.MINUTES.toMillis(30);

    public static boolean isRetryableStatus(int statusCode) {
        // && binds tighter than ||, so this accepts 429 or any code from 500 to 599.
        return statusCode == 429 || statusCode >= 500 && statusCode < 600;
    }

    public static boolean isSuccessStatus(int statusCode) {
        return statusCode >= 200 && statusCode < 300 ||
                statusCode == 401 || statusCode == 404;
    }


    public final Clock clock = Clock.getInstance();
    public int failureCount;
    public long nextAttemptTime;

    public final synchronized long getBackoffDelay(int statusCode) {
        if (!isRetryableStatus(statusCode)) {
            return DEFAULT_DELAY_MS;
        }
        double backoff = Math.pow(2, failureCount) + clock.nextJitter();
        return (long) Math.min(backoff, MAX_DELAY_MS);
    }

    public synchronized boolean shouldAttempt() {
        return failureCount == 0 || (clock.currentTimeMillis() > nextAttemptTime);
    }

    public final synchronized void reset() {
        // nextAttemptTime is left as it is; shouldAttempt ignores it once the count is zero.
        failureCount = 0;
    }


    public synchronized void recordResult(int statusCode) {
        // 成功、或者应用应该取消重试
        if (isSuccessStatus(statusCode)) {
            reset();
            return;
        }

        // Counting first makes the first failure wait 2^1 plus jitter; a third 503 waits 8 plus
        // jitter, capped at MAX_DELAY_MS.
        failureCount += 1;
        long delay = getBackoffDelay(statusCode);
        nextAttemptTime = clock.currentTimeMillis() + delay;
    }
}
