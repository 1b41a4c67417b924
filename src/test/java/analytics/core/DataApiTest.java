package analytics.core;

import static analytics.SdkSetup.awaitItem;
import static analytics.SdkSetup.eventName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import analytics.PreferenceStore;
import analytics.SdkSetup;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataApiTest {
    private StandInServer server;

    @Before
    public void startCollector() throws Exception {
        // CrashHandler hands a crash on to the handler it replaced: one that only reports it
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        server = StandInServer.start();
    }

    @After
    public void stopCollector() {
        server.stop();
    }

    @Test
    public void trackedEventsLogsAndAppEventsAreStoredThenPostedGzippedAndLeaveTheStore() throws Exception {
        DataApi api = SdkSetup.startSdk();
        assertSame(api, DataApi.getDefaultInstance());
        assertEquals("https://collector.example", api.getServerUrl());

        Map<String, Object> details = new HashMap<>();
        details.put("type", "AppTrimMemory");
        // Tracked with SourceType.DEVELOP, this arrives under the event path with its details
        // unchanged and the event "develop".
        api.track(SourceType.DEVELOP, details);
        // A log message arrives with its name in details, type "info" and the map under extra.
        api.logMessage("AdShow", Collections.singletonMap("ad", "banner"));
        api.trackAppEvent(new JSONObject().put("event", new JSONObject().put("name", "appStart")));

        // Uploads happen in the background, so each check polls the collector for up to ten
        // seconds.
        JSONObject tracked = awaitItem(server, "/api/app/event",
                item -> "AppTrimMemory".equals(item.optJSONObject("details").optString("type")));
        assertEquals("develop", tracked.getString("event"));
        JSONObject message = awaitItem(server, "/api/app/event",
                item -> "AdShow".equals(item.optJSONObject("details").optString("name")));
        assertEquals("info", message.getJSONObject("details").getString("type"));
        assertEquals("banner", message.getJSONObject("details").getJSONObject("extra").getString("ad"));
        awaitItem(server, "/api/app/trace", item -> "appStart".equals(eventName(item)));
        assertTrue(api.isAppStarted());

        // the log batch names the device and the service; uploads are gzip-compressed
        StandInServer.Collected logs = server.collected().stream()
                .filter(batch -> batch.path.equals("/api/app/event")).findFirst().get();
        assertEquals("android", logs.body.getString("clientOs"));
        assertEquals("novel", logs.body.getString("service"));
        // Every POST under /api/app/ must carry gzip encoding, matching setGzipEnabled(true).
        assertTrue(server.received().stream().filter(r -> r.target.startsWith("/api/app/"))
                .filter(r -> r.method.equals("POST")).allMatch(r -> "gzip".equals(r.header("Content-Encoding"))));

        // sent rows leave the provider's tables
        long end = System.currentTimeMillis() + 5000;
        // Deletion after upload is also asynchronous. Poll for up to five seconds until neither
        // query returns rows, with null meaning none.
        while ((PreferenceStore.getInstance().queryEvents(10) != null
                || PreferenceStore.getInstance().queryLogs(10) != null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull(PreferenceStore.getInstance().queryEvents(10));
        assertNull(PreferenceStore.getInstance().queryLogs(10));
    }

    @Test
    public void anUncaughtExceptionReachesTheListenersAndIsStoredAsAnExceptionLog() throws Exception {
        // A no-op default handler for the crash handler to sit over, so this test adds no printing
        // of its own.
        Thread.UncaughtExceptionHandler previous = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Cleared so that startSdk installs a fresh crash handler over the handler just set.
        CrashHandler.instance = null;
        SdkSetup.startSdk();
        List<Throwable> heard = Collections.synchronizedList(new java.util.ArrayList<>());
        CrashHandler.addListener((t, e) -> heard.add(e));
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());

        IllegalStateException boom = new IllegalStateException("boom");
        // Called directly rather than by throwing, so the test thread keeps running. heard is
        // checked right after, so the listeners run before this returns.
        CrashHandler.instance.uncaughtException(Thread.currentThread(), boom);

        assertTrue(heard.contains(boom));
        // this crash's log (a background task of an earlier start may report its own)
        JSONObject log = awaitItem(server, "/api/app/event",
                item -> "exception".equals(item.optJSONObject("details").optString("type"))
                        && item.optJSONObject("details").optJSONArray("stack").optString(0).startsWith("DataApiTest.java#"));
        JSONObject details = log.getJSONObject("details");
        assertEquals("crash", details.getString("name"));
        // The crashing thread's name is reported under extra.des.
        assertEquals(Thread.currentThread().getName(), details.getJSONObject("extra").getString("des"));
    }
}
