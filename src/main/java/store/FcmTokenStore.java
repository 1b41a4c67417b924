package store;

import android.content.SharedPreferences;

/**
 * The push token sent with every event.
 */
public final class FcmTokenStore extends StringStore {
    FcmTokenStore(SharedPreferences prefs) {
        // Key "token_fcm" in the preferences the registry passes in.
        super(prefs, "token_fcm");
    }
}
