package store;

import android.content.SharedPreferences;

/**
 * The id of the logged-in user.
 */
public final class UserIdStore extends StringStore {
    /**
     * Package-private: only code in the store package makes these.
     */
    UserIdStore(SharedPreferences prefs) {
        // The key stays fixed; changing it would lose ids already stored.
        super(prefs, "user_id");
    }
}
