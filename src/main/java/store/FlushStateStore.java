package store;

import android.content.SharedPreferences;

/**
 * Whether a process is flushing the events right now; set and cleared around each flush.
 */
public final class FlushStateStore {
    private final SharedPreferences prefs;

    FlushStateStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * 1 while a flush runs, else 0: the provider's readers parse the value as a number.
     */
    public Integer getValue() {
        // A missing key reads as 0.
        return prefs.getBoolean("sub_process_flush_data", false) ? 1 : 0;
    }

    /** A null value counts as false. */
    public void setValue(Boolean flushing) {
        // apply writes in the background; this process sees the new value at once.
        prefs.edit().putBoolean("sub_process_flush_data", Boolean.TRUE.equals(flushing)).apply();
    }
}
