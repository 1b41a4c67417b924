package app.time;

import java.util.Random;

/**
 * The time and the random jitter that RetryPolicy's backoff reads.
 */
public class Clock {
    /**
     * Public and not final, so another Clock can be put in its place before the first
     * getInstance().
     */
    public static Clock instance;

    public static Clock getInstance() {
        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    public final Random random = new Random();

    /**
     * Wall time, so it jumps when the device clock is changed.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 0 to 999 ms added to a backoff, so that clients failing together do not retry together.
     */
    public long nextJitter() {
        return random.nextInt(1000);
    }
}
