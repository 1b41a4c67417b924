package store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import app.support.PrefsProvider;

/**
 * The stores behind the analytics provider, by name: app_end_data, flush_data_state, user_id,
 * sdk_config, token_fcm and env. All of them keep their values in the analytics preferences.
 */
public final class StoreRegistry {
    private static final Map<String, Object> stores = new HashMap<>();
    private static Context appContext;

    private StoreRegistry() {
    }

    /** Builds the stores on the first call; later calls for the same application keep them. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity: one application context per process, so repeat calls return early.
        // A different application context rebuilds every store.
        if (app == appContext) {
            return;
        }
        appContext = app;
        // All stores share this one preferences file and keep apart by key.
        SharedPreferences prefs = PrefsProvider.getPrefs(app);
        stores.put("app_end_data", new AppEndDataStore(prefs));
        stores.put("flush_data_state", new FlushStateStore(prefs));
        stores.put("user_id", new UserIdStore(prefs));
        stores.put("sdk_config", new SdkConfigStore(prefs));
        stores.put("token_fcm", new FcmTokenStore(prefs));
        stores.put("env", new EnvStore(prefs));
    }

    /** The store of that name, or null before init or for an unknown name. */
    public static synchronized Object get(String name) {
        // Callers cast to the class registered under that name, e.g. FlushStateStore for
        // flush_data_state.
        return stores.get(name);
    }
}
