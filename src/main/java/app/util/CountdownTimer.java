/*
 * Repeats a callback on the main thread every interval milliseconds until stopped. start posts a
 * delayed message to a TimerHandler bound to the main Looper; each message calls onTick and, while
 * running is true, schedules the next one. The handler holds the timer only weakly, so once the
 * timer is collected, pending messages do nothing.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CountdownTimer {
    public final TickListener listener;
    public final long interval;
    public final TimerHandler handler;
    public boolean running;

    public CountdownTimer(long interval, TickListener listener) {
        this.listener = listener;
        this.interval = interval;
        // With no listener no handler is created, which makes start, stop and cancel no-ops.
        this.handler = listener == null ? null : new TimerHandler(this);
    }

    public static TickListener getListener(CountdownTimer timer) {
        return timer.listener;
    }

    public static long getInterval(CountdownTimer timer) {
        return timer.interval;
    }

    public static boolean isRunningState(CountdownTimer timer) {
        return timer.running;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void stop() {
        if (this.handler != null) {
            this.running = false;
            this.handler.removeCallbacksAndMessages((Object)null);
        }
    }

    public CountdownTimer start() {
        // Calling start while already running does nothing, so ticks are never doubled; leftover
        // messages are cleared before the first one is posted.
        if (!this.running && this.handler != null) {
            this.running = true;
            this.handler.removeCallbacksAndMessages((Object)null);
            this.handler.sendEmptyMessageDelayed(-1, this.interval);
        }
        return this;
    }

    public CountdownTimer cancel() {
        // Does the same work as stop but returns the timer for chaining.
        if (this.handler != null) {
            this.running = false;
            this.handler.removeCallbacksAndMessages((Object)null);
        }
        return this;
    }

    public static class TimerHandler extends Handler {
        public final WeakReference<CountdownTimer> ownerRef;

        @Override
        public void handleMessage(Message msg) {
            CountdownTimer it = (CountdownTimer)this.ownerRef.get();
            if (it != null) {
                if (CountdownTimer.getListener(it) != null) {
                    CountdownTimer.getListener(it).onTick(CountdownTimer.getInterval(it));
                }
                // onTick runs before the running check, so a listener that calls stop inside
                // onTick ends the cycle.
                if (CountdownTimer.isRunningState(it)) {
                    this.sendEmptyMessageDelayed(-1, CountdownTimer.getInterval(it));
                }
            }
        }

        public TimerHandler(CountdownTimer owner) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }
    }

    public interface TickListener {
        void onTick(long interval);
    }
}
