package store;

import android.content.SharedPreferences;

/**
 * The environment the events are reported under.
 */
public final class EnvStore extends StringStore {
    EnvStore(SharedPreferences prefs) {
        // Key "env" in the preferences the registry passes in.
        super(prefs, "env");
    }
}
