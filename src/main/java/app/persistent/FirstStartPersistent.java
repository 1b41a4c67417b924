package app.persistent;

import android.content.SharedPreferences;

/**
 * Whether the app has not been started before: true until the first app start is recorded.
 */
public final class FirstStartPersistent {
    private final SharedPreferences prefs;

    FirstStartPersistent(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean getValue() {
        // A missing key reads as true, so a fresh install counts as a first start.
        return prefs.getBoolean("first_start", true);
    }

    public void setValue(boolean firstStart) {
        // apply writes to disk in the background.
        prefs.edit().putBoolean("first_start", firstStart).apply();
    }
}
