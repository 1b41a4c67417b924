package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's routes for the app's NovelApi (app/user/NovelApi): the app's remote
 * settings, from the data file's "config", and the app's events.
 */
final class NovelRoutes {

    private NovelRoutes() {
    }

    static void register(Api api) {
        api.open("GET", "settings/config", call -> new JSONObject(config(api).toString()));
        // the app's event batches: kept with the account that sent them (none before a login)
        api.open("POST", "event", call -> {
            JSONArray events = new JSONArray(call.required("eventList"));
            for (int i = 0; call.account != null && i < events.length(); i++) {
                call.account.list("events").put(events.get(i));
            }
            return new JSONObject();
        });
    }

    /** The data file's app settings (ad units, OpenCC data, home page). */
    static JSONObject config(Api api) {
        JSONObject config = api.data.optJSONObject("config");
        return config == null ? new JSONObject() : config;
    }
}
