/*
 * Checks that the analytics SDK's automatic tracking turns an activity's lifecycle and a tracked
 * button click into appStart, view, click and appEnd events posted to the trace path. Robolectric
 * drives a small activity with a TrackTitle annotation through setup, pause and stop. Each event
 * is then awaited by name on a server that is started before every test and stopped after it.
 */
package app.tracking;

import static analytics.SdkSetup.awaitItem;
import static analytics.SdkSetup.eventName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics.SdkSetup;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AutoTrackTest {

    /**
     * The annotation supplies the title that the appStart and view events report for this screen.
     */
    @TrackTitle(title = "首页-书架")
    public static class ShelfActivity extends Activity {
        Button add;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            // An untitled TextView comes first, so the button is the second child, index 1 in the
            // expected selector.
            root.addView(new TextView(this));
            add = new Button(this);
            // A platform id lets the click event report its resource entry name, button1, as the
            // element id.
            add.setId(android.R.id.button1);
            add.setText("Add to shelf");
            root.addView(add);
            setContentView(root);
        }
    }

    private StandInServer server;

    @Before
    public void startCollector() throws Exception {
        // Exceptions thrown on other threads are printed through this handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        server = StandInServer.start();
    }

    @After
    public void stopCollector() {
        server.stop();
    }

    @Test
    public void anActivityStartedAndStoppedGivesAppStartPageViewAndAppEndAndAClickGivesItsElementPath()
            throws Exception {
        // The SDK is brought online before the activity is built, so the activity's start is
        // tracked.
        SdkSetup.online();
        ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class).setup();
        // Reports a click on the button through the tracking hook, as a real click would.
        Helper.trackViewOnClick(controller.get().add);
        // Pausing and stopping the only activity sends the app to the background, which is what
        // produces appEnd.
        controller.pause().stop();

        String screen = ShelfActivity.class.getName();
        // awaitItem waits for an item posted to the trace path that matches the predicate. Events
        // are picked by name, so the order they arrive in does not matter.
        JSONObject start = awaitItem(server, "/api/app/trace", item -> "appStart".equals(eventName(item))).getJSONObject("event");
        assertEquals("首页-书架", start.getString("title"));
        assertEquals(screen, start.getString("screen"));
        // firstStart 1 with resumeFromBackground 0 marks a first start, not a return from the
        // background.
        assertEquals(1, start.getInt("firstStart"));
        assertEquals(0, start.getInt("resumeFromBackground"));

        JSONObject view = awaitItem(server, "/api/app/trace", item -> "view".equals(eventName(item)));
        assertEquals("首页-书架", view.getJSONObject("event").getString("title"));
        assertEquals(screen, view.getJSONObject("event").getString("screen"));
        assertEquals("autoTrack", view.getString("method"));
        assertEquals("track", view.getString("type"));

        JSONObject click = awaitItem(server, "/api/app/trace", item -> "click".equals(eventName(item))).getJSONObject("event");
        assertEquals("button1", click.getString("elementId"));
        assertEquals("Button", click.getString("elementType"));
        assertEquals("Add to shelf", click.getString("elementContent"));
        // The path lists class names, and the selector adds each view's index among its siblings.
        // Only the tail is compared because the levels above the content root come from the
        // platform's window.
        assertTrue(click.getString("elementPath"), click.getString("elementPath").endsWith("/LinearLayout/Button"));
        assertTrue(click.getString("elementSelector"), click.getString("elementSelector").endsWith("/LinearLayout[0]/Button[1]"));

        JSONObject end = awaitItem(server, "/api/app/trace", item -> "appEnd".equals(eventName(item))).getJSONObject("event");
        // appEnd carries a positive start time and a non-negative duration.
        assertTrue(end.getLong("appStartTime") > 0);
        assertTrue(end.getLong("duration") >= 0);
    }
}
