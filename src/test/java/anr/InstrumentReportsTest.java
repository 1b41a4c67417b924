package anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.InstrumentUtility;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InstrumentReportsTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        GraphStandIn.initSdk();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Seven valid reports of one kind, written as the SDK writes them, one second apart. */
    private static void writeReports(String prefix, InstrumentData sample) throws Exception {
        // Round-trips the sample through its JSON text so that only the timestamp changes between
        // files. Each file is named prefix, timestamp, ".json".
        JSONObject json = new JSONObject(sample.toString());
        long base = json.getLong("timestamp");
        for (int i = 0; i < 7; i++) {
            json.put("timestamp", base + i);
            InstrumentUtility.writeFile(prefix + (base + i) + ".json", json.toString());
        }
    }

    /** The reports array of each form posted to the Graph API's instruments edge. */
    private List<JSONArray> posted(String field) {
        // One array per matching request, empty when the field is missing, so the list size counts
        // the requests made.
        return server.received().stream().filter(r -> r.target.contains("/instruments")).map(r -> {
            try {
                byte[] body = r.body;
                // Gzipped bodies are inflated first, then read as URL-encoded form pairs.
                if ("gzip".equals(r.header("Content-Encoding"))) {
                    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                        body = in.readAllBytes();
                    }
                }
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(field)) {
                        return new JSONArray(URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                return new JSONArray();
            } catch (Exception e) {
                // Checked exceptions cannot leave the lambda, so they fail the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }

    @Test
    public void anrReportsAreSentFiveAtMostAndClearedOnSuccess() throws Exception {
        writeReports("anr_log_", InstrumentData.Builder.build("Input dispatching timed out", "at Main.run(Main.java:1)"));
        assertEquals(7, InstrumentUtility.listAnrReportFiles().length);

        AnrReporter.sendAnrReports();
        // Runs whatever the send posted to the main looper before the results are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        List<JSONArray> sent = posted("anr_reports");
        assertEquals(1, sent.size());
        // Seven files are on disk, but only five go into the one request.
        assertEquals(5, sent.get(0).length());
        // a successful upload clears every valid report, sent or not
        assertEquals(0, InstrumentUtility.listAnrReportFiles().length);
    }

    @Test
    public void sdkCrashesAreSavedAndCrashReportsSentFiveAtMost() throws Exception {
        // A no-op default handler, in place before enable() installs the SDK's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        app.crash.CrashHandler.Companion.enable();
        RuntimeException crash = new RuntimeException("boom");
        // A top frame in a com.facebook class makes this a crash of the SDK, which is saved as a
        // report file.
        crash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.facebook.appevents.AppEventsLogger", "logEvent", "AppEventsLogger.kt", 10)});
        // Invoked directly rather than thrown, so the test thread survives.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        File[] saved = InstrumentUtility.listExceptionReportFiles();
        assertEquals(1, saved.length);

        // an exception from outside the SDK is not saved
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("app"));
        assertEquals(1, InstrumentUtility.listExceptionReportFiles().length);

        // Crash reports built from the saved one, so that more than five are waiting when the send
        // runs.
        writeReports("crash_log_", InstrumentData.Builder.load(saved[0]));
        app.crash.CrashHandler.Companion.sendCrashReports();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        List<JSONArray> sent = posted("crash_reports");
        assertEquals(1, sent.size());
        assertEquals(5, sent.get(0).length());
        // The report built from the first crash keeps its message.
        assertTrue(sent.get(0).getString(0).contains("boom"));
        assertEquals(0, InstrumentUtility.listExceptionReportFiles().length);
    }
}
