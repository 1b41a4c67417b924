package app.referrer;

import android.util.Pair;

/**
 * The page seen last, as (title, screen name): the referrer of the next page, activity or
 * fragment.
 */
public final class ReferrerStore {
    /**
     * Synchronized accessors let any thread record and read it; the last set wins.
     */
    private static Pair<String, String> referrer;

    private ReferrerStore() {
    }

    /** Null until a page was recorded. */
    public static synchronized Pair<String, String> get() {
        return referrer;
    }

    public static synchronized void set(Pair<String, String> page) {
        referrer = page;
    }
}
