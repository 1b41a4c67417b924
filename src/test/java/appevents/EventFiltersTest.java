package appevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import anr.GraphStandIn;
import android.os.Bundle;
import app.eventfilter.DeprecatedEventFilter;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper;
import com.facebook.internal.FetchedAppSettingsManager;
import gatekeeper.GateKeeper;
import gatekeeper.GateKeeperCache;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventFiltersTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        GraphStandIn.initSdk();
        // the app's settings as the Graph API hands them out: one deprecated event, one
        // deprecated parameter, implicit events not to be uploaded
        FetchedAppSettingsManager.INSTANCE.parseAppSettingsFromJSON$facebook_core_release(GraphStandIn.APP_ID,
                new JSONObject()
                        .put("restrictive_data_filter_params", new JSONObject()
                                .put("fb_old_event", new JSONObject().put("is_deprecated_event", true))
                                .put("fb_view", new JSONObject().put("deprecated_param", new JSONArray().put("fb_secret")))
                                .toString())
                        .put("supports_implicit_sdk_logging", false));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void deprecatedEventsAndParametersAndImplicitEventsAreDropped() throws Exception {
        // Must run after start has parsed the settings; every assertion below depends on the
        // filter having read fb_old_event and fb_secret from them.
        DeprecatedEventFilter.initialize();
        Bundle params = new Bundle();
        params.putString("fb_price", "1");
        // The three events share a name and owner; implicit differs from the others only in its
        // fifth constructor argument, true, and kept is the only event given parameters.
        AppEvent old = new AppEvent("Main", "fb_old_event", null, null, false, false, null);
        AppEvent implicit = new AppEvent("Main", "fb_view", null, null, true, false, null);
        AppEvent kept = new AppEvent("Main", "fb_view", null, params, false, false, null);

        List<AppEvent> events = new ArrayList<>(Arrays.asList(old, implicit, kept));
        // The list is edited in place: only old, whose name the settings mark deprecated, is
        // removed, and implicit stays, so implicit events are dropped at the bundle step, not
        // here.
        DeprecatedEventFilter.removeDeprecatedEvents(events);
        assertEquals(Arrays.asList(implicit, kept), events);

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("fb_secret", "x");
        parameters.put("fb_price", "1");
        // Only the parameters listed for the given event name are removed from the map in place:
        // fb_secret goes and fb_price stays.
        DeprecatedEventFilter.stripDeprecatedParams(parameters, "fb_view");
        assertEquals(java.util.Collections.singletonMap("fb_price", "1"), parameters);

        // Of the three events one survives, since old is deprecated and implicit logging is turned
        // off in the settings, so custom_events holds a JSON array string with a single object
        // carrying kept's fb_price.
        Bundle bundle = EventBundles.createEventBundle(RemoteServiceWrapper.EventType.CUSTOM_APP_EVENTS,
                GraphStandIn.APP_ID, Arrays.asList(old, implicit, kept));
        assertEquals(GraphStandIn.APP_ID, bundle.getString("app_id"));
        JSONArray custom = new JSONArray(bundle.getString("custom_events"));
        assertEquals(1, custom.length());
        assertEquals("1", custom.getJSONObject(0).getString("fb_price"));

        // nothing left after filtering: no bundle; an install event carries no custom events
        assertNull(EventBundles.createEventBundle(RemoteServiceWrapper.EventType.CUSTOM_APP_EVENTS,
                GraphStandIn.APP_ID, Arrays.asList(old, implicit)));
        // containsKey is called straight on the result, so for an install event this call must
        // return a bundle rather than null even though kept is a custom event.
        assertFalse(EventBundles.createEventBundle(RemoteServiceWrapper.EventType.MOBILE_APP_INSTALL,
                GraphStandIn.APP_ID, Arrays.asList(kept)).containsKey("custom_events"));
    }

    @Test
    public void theGateKeeperCacheKeepsTheFetchedGateKeepersPerApp() {
        GateKeeperCache cache = new GateKeeperCache();
        assertNull(cache.getGateKeepers("app"));
        // Entries are keyed by name, so the later a entry with false replaces the earlier one with
        // true, leaving two entries.
        cache.setGateKeepers("app", Arrays.asList(new GateKeeper("a", true), new GateKeeper("b", false),
                new GateKeeper("a", false)));
        List<GateKeeper> kept = new ArrayList<>(cache.getGateKeepers("app"));
        // Sorted by name so the comparison does not depend on the order in which the cache returns
        // its entries.
        kept.sort((x, y) -> x.getName().compareTo(y.getName()));
        assertEquals(Arrays.asList(new GateKeeper("a", false), new GateKeeper("b", false)), kept);
        // Setting an empty list leaves an empty entry for the app, so the result has size 0 rather
        // than the null seen before the first set.
        cache.setGateKeepers("app", new ArrayList<>());
        assertEquals(0, cache.getGateKeepers("app").size());
    }
}
