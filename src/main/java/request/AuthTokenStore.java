/*
 * Keeps one authorize token in a static field backed by private preferences: saveToken updates
 * both, getToken reads the preferences only while the field is null, and clearToken stores an
 * empty string instead of removing the key.
 */
package request;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;

/**
 * The authorize token the server hands out with its responses, kept in the app's preferences so
 * every later request sends it.
 */
public final class AuthTokenStore {
    private static final String PREFS = "auth_token";
    private static final String KEY = "authorizeToken";
    private static volatile String token;

    private AuthTokenStore() {
    }

    /**
     * Null when AppContext has no context yet; saves then update only the field, and a first read
     * caches an empty token.
     */
    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void saveToken(String value) {
        token = value;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, value).apply();
        }
    }

    public static synchronized String getToken() {
        if (token == null) {
            SharedPreferences prefs = prefs();
            token = prefs == null ? "" : prefs.getString(KEY, "");
        }
        return token;
    }

    public static synchronized void clearToken() {
        saveToken("");
    }
}
