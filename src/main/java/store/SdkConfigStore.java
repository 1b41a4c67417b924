package store;

import android.content.SharedPreferences;

/**
 * The remote SDK config last fetched.
 */
public final class SdkConfigStore extends StringStore {
    SdkConfigStore(SharedPreferences prefs) {
        // Stored under "remote_config", though the registry names it sdk_config.
        super(prefs, "remote_config");
    }
}
