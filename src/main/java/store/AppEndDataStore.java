package store;

import android.content.SharedPreferences;

/**
 * The data of the last app end, kept until the app end event is sent.
 */
public final class AppEndDataStore extends StringStore {
    AppEndDataStore(SharedPreferences prefs) {
        // Key "app_end_data" in the preferences the registry passes in.
        super(prefs, "app_end_data");
    }
}
