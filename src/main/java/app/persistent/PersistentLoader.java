package app.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import app.support.PrefsProvider;

/**
 * Values the SDK keeps across launches, by name; so far only "first_start".
 */
public final class PersistentLoader {
    private static Context appContext;
    private static FirstStartPersistent firstStart;

    private PersistentLoader() {
    }

    /** Loads the values for the application; a second call for the same one keeps them. */
    public static synchronized void init(Context context) {
        // Keyed on the application context, so later calls from any component of the app return
        // early.
        Context app = context.getApplicationContext();
        if (app == appContext) {
            return;
        }
        appContext = app;
        SharedPreferences prefs = PrefsProvider.getPrefs(app);
        firstStart = new FirstStartPersistent(prefs);
    }

    /** The value of that name, or null before init or for an unknown name. */
    public static synchronized Object get(String name) {
        // Before init, firstStart is null, so even the known name gives null.
        return "first_start".equals(name) ? firstStart : null;
    }
}
