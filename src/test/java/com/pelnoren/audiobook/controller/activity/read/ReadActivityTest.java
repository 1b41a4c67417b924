/*
 * Opens the reader the way another screen does, through ReadActivity.startReadActivity, and runs
 * the captured intent as a Robolectric activity while a StandInServer records its requests. The
 * test checks three things: the read-time counter advances while the activity is resumed, a
 * request for the opened chapter reaches the server, and the reader's event-bus listener is
 * registered while it lives and gone after destroy. A new server is started before and stopped
 * after each test, so one test's requests never show up in another's list.
 */
package com.pelnoren.audiobook.controller.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.event2.GlobalEventBus;

import standin.StandInServer;

/** The reader opened on a book, as the shelf and the detail page open it. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theReaderAsksForItsChapterAndCountsTheTimeRead() throws Exception {
        // The 7 and 3 passed here are the novelID and chapterIdx fields the request check looks
        // for below. The call only starts the intent, which is then taken back from the
        // application's shadow.
        ReadActivity.startReadActivity(RuntimeEnvironment.getApplication(), 7, 3, 0, "shelf");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume.
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, open).setup();
        ReadActivity reader = controller.get();
        // the read-time timer ticks once a second
        for (int i = 0; i < 3; i++) {
            // Each round advances both real time and the main looper's clock. After three rounds
            // the assertion asks only for at least 2 seconds, which leaves slack for the first
            // tick.
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Lifecycle.State.RESUMED, reader.getLifecycle().getCurrentState());
        assertTrue(reader.readProgress.getLocalSeconds() >= 2);
        // the chapter it was opened on is asked for (a form body, PUT sent as POST)
        boolean asked = false;
        for (StandInServer.Received request : server.received()) {
            // The form body is split on & and matched as whole fields, so novelID=7 cannot match
            // novelID=70.
            List<String> fields = Arrays.asList(new String(request.body, StandardCharsets.UTF_8).split("&"));
            // With |=, asked stays true once any received request matches, and later requests
            // cannot reset it.
            asked |= "POST".equals(request.method) && "PUT".equals(request.header("X-HTTP-Method-Override"))
                    && request.target.endsWith("/novel/play")
                    && fields.contains("novelID=7") && fields.contains("chapterIdx=3");
        }
        assertTrue("no request for chapter 3 of book 7", asked);

        // closed, the reader no longer hears the shelf events
        assertTrue(GlobalEventBus.instance.listeners.getListeners(6).contains(reader.eventListener));
        // Closing runs in the system's order, and the same listener list is checked before and
        // after, so the removal is tied to closing the activity.
        controller.pause().stop().destroy();
        assertFalse(GlobalEventBus.instance.listeners.getListeners(6).contains(reader.eventListener));
    }
}
