package analytics;

import static org.junit.Assert.fail;

import analytics.core.DataApi;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import analytics.core.SdkConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.StandInServer;

/** Starts the analytics SDK the way the app does, against the stand-in collector. */
public final class SdkSetup {
    private SdkSetup() {
    }

    /** The device is on Wi-Fi and the app may read the network state. */
    public static void online() {
        Application app = RuntimeEnvironment.getApplication();
        // Reading network state from ConnectivityManager needs this permission.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are set on the active network, so anything asking about the active
        // network sees Wi-Fi.
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    /**
     * As AbsLogicApp configures it (without its TLS parts, which the stand-in does not use), on a
     * device that is online.
     */
    public static DataApi startSdk() {
        online();
        // each test has a new Application: the process-wide holders start over with it
        PreferenceStore.instance = null;
        ProviderUris.instance = null;
        // Cleared while holding the list's monitor, so code synchronizing on the list never sees
        // it half cleared.
        synchronized (analytics.core.BaseDataApi.instances) {
            analytics.core.BaseDataApi.instances.clear();
        }
        analytics.core.EventDispatcher.instances.clear();
        SdkConfig config = new SdkConfig.Builder().setAppIdValue("novel")
                .setGzipEnabled(true)
                .setSslEnabled(true)
                .build();
        // The holders were reset above, so this getInstance starts from nothing in every test.
        return DataApi.getInstance(RuntimeEnvironment.getApplication(), config);
    }

    /** Every item (trace or log) the collector took under that path. */
    public static List<JSONObject> items(StandInServer server, String path) {
        List<JSONObject> items = new ArrayList<>();
        for (StandInServer.Collected batch : server.collected()) {
            if (!batch.path.equals(path)) {
                continue;
            }
            // Trace paths carry a "traces" array and other paths an "events" array. A batch
            // without one adds nothing.
            JSONArray array = batch.body.optJSONArray(path.endsWith("trace") ? "traces" : "events");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(array.optJSONObject(i));
            }
        }
        return items;
    }

    /** Waits up to ten seconds for an item under the path that matches. */
    public static JSONObject awaitItem(StandInServer server, String path, Predicate<JSONObject> match)
            throws InterruptedException {
        // Uploads arrive from other threads, so the collector is read again every 50 ms until ten
        // seconds have passed.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject item : items(server, path)) {
                if (match.test(item)) {
                    return item;
                }
            }
            Thread.sleep(50);
        }
        // fail always throws, so the return below is never reached.
        fail("the collector got no matching item under " + path + ": " + items(server, path));
        return null;
    }

    /** The name of an app event ({"event":{"name":...}}). */
    public static String eventName(JSONObject item) {
        JSONObject event = item.optJSONObject("event");
        // An empty string rather than null, so predicates can compare it directly.
        return event == null ? "" : event.optString("name");
    }
}
