package bundle;

import android.os.Bundle;
import android.os.Parcelable;

import kotlin.Pair;

/**
 * Builds argument and result bundles from key/value pairs, each value stored under its own type
 * so the receiver reads it back with getInt, getBoolean, getString or getParcelable.
 */
public final class BundleFactory {

    public static Bundle emptyBundle() {
        return new Bundle();
    }

    /**
     * With no pairs the bundle is empty. A null value is stored as a null String; a value of any
     * other type than Int, Boolean, String or Parcelable is rejected.
     */
    public static Bundle create(Pair<String, ?>... pairs) {
        // The pair count is only a capacity hint.
        Bundle bundle = new Bundle(pairs.length);
        for (Pair<String, ?> pair : pairs) {
            String key = pair.getFirst();
            Object value = pair.getSecond();
            // A null is stored as a String. getInt or getBoolean on that key returns its default.
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof Integer) {
                // Only these four types are accepted; a Long, a Double or a list throws below.
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else {
                // The message names the type and the key so the faulty pair can be found.
                throw new IllegalArgumentException("Unsupported bundle value type " + value.getClass().getName() + " for key \"" + key + "\"");
            }
        }
        return bundle;
    }

    public static Bundle createBundle(Pair<String, ?>... pairs) {
        return create(pairs);
    }
}
