package store;

import android.content.SharedPreferences;

/**
 * One text value kept under its own key in the analytics preferences.
 */
abstract class StringStore {
    /**
     * Writes through apply(): a read right after sees the new value, and the disk write happens
     * later. Putting null removes the key.
     */
    private final SharedPreferences prefs;
    private final String key;

    StringStore(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    /** The stored text, or null while none is stored. */
    public String getValue() {
        return prefs.getString(key, null);
    }

    public void setValue(String value) {
        prefs.edit().putString(key, value).apply();
    }
}
