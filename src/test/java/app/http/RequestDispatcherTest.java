/*
 * Sends requests through RequestDispatcher to a local server and to a socket that never answers,
 * and checks what reaches the server and the order of ResultListener callbacks. A successful call
 * runs start, success, finish and leaves no pending call behind; a read timeout comes back as an
 * error carrying SocketTimeoutException. Sending a request object a second time is refused on the
 * calling thread with an AssertionError and no onStart. Recorder turns the callbacks into a list
 * the test can assert on once onFinish has run.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import engine.ResultListener;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import method.HttpMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import request.HttpBodyRequest;
import request.HttpRequest;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /**
     * Records each callback's name in arrival order and keeps the latest status, headers, body and
     * error; the latch is released only by onFinish, so await returns after the whole sequence.
     */
    static class Recorder implements ResultListener {
        final List<String> events = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        int status;
        HashMap headers;
        byte[] body;
        Throwable error;

        @Override public void onStart() { events.add("start"); }
        @Override public void onSuccess(int statusCode, HashMap h, byte[] b) { events.add("success"); status = statusCode; headers = h; body = b; }
        @Override public void onError(int statusCode, HashMap h, byte[] b, Throwable e) { events.add("error"); error = e; }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onBlocked(int type) { events.add("blocked"); }
        @Override public void onRedirected(int type, String location) { events.add("redirected"); }
        @Override public void onFinish() { events.add("finish"); finished.countDown(); }

        /**
         * Fails the test instead of hanging if onFinish has not come within 10 seconds.
         */
        Recorder await() throws InterruptedException {
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Builds a map from alternating key and value arguments: map("a", "1", "b", "2") gives {a=1,
     * b=2}; an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    @Test
    public void sendsWithTheConfiguredHeadersAndHandsTheResponseToItsListener() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The tag resolved from the host is used as the base URL, and the request path is
            // joined to it.
            RequestDispatcher dispatcher = RequestDispatcher.create(new RequestConfig()
                    .withHeaders(map("app-channel", "google.readit", "cli-os", "android"))
                    .withUserAgent("Readit/2.7.10").withConnectTimeout(5000)
                    .withTag(BackendHosts.resolve("https://content.example")));

            Recorder got = new Recorder();
            // Query parameters are URL-encoded onto the path, so "shelf room" reaches the server
            // as shelf+room.
            dispatcher.enqueue("chapter", new HttpRequest(HttpMethod.GET, null, "/chapters/2/1.txt",
                    null, map("from", "shelf room"), true, false), got);
            got.await();

            assertEquals(Arrays.asList("start", "success", "finish"), got.events);
            assertEquals(200, got.status);
            assertTrue(new String(got.body, StandardCharsets.UTF_8).startsWith("The forge"));
            assertEquals("bytes", got.headers.get("Accept-Ranges"));
            // A finished call is removed from pendingCalls.
            assertTrue(dispatcher.pendingCalls.isEmpty());
            StandInServer.Received sent = server.received("/chapters/2/1.txt?from=shelf+room").get(0);
            assertEquals("/chapters/2/1.txt?from=shelf+room", sent.target);
            assertEquals("google.readit", sent.header("app-channel"));
            assertEquals("Readit/2.7.10", sent.header("User-Agent"));
            // cli-sendtime is added to each request by the dispatcher; only its presence is
            // checked, since its value depends on the time.
            assertNotNull(sent.header("cli-sendtime"));

            // a body request goes out as a form; asking to skip headers leaves the defaults off
            Recorder posted = new Recorder();
            dispatcher.enqueue(null, new HttpBodyRequest(HttpMethod.POST, null, "/forms/none",
                    null, map("book", "1"), false, true), posted);
            posted.await();
            // Recorder sets status only in onSuccess, so this 404 for an unknown path arrived
            // through onSuccess, not onError.
            assertEquals(404, posted.status);
            sent = server.received("/forms/none").get(0);
            assertEquals("book=1", new String(sent.body, StandardCharsets.UTF_8));
            assertEquals(null, sent.header("app-channel"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void handsTimeoutsAndUnsendableRequestsToItsListenerAsErrors() throws Exception {
        // A backlog of 1 on the loopback address lets the client connect while nothing accepts or
        // replies, so only the read timeout can end the call.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            RequestConfig config = new RequestConfig().withTag("http://127.0.0.1:" + silent.getLocalPort());
            // 300 ms keeps the test short; the 10 second await still bounds it.
            config.readTimeout = 300;
            RequestDispatcher dispatcher = RequestDispatcher.create(config);
            HttpRequest request = new HttpRequest(HttpMethod.GET, null, "/v3/x/slow", null, null, false, false);

            Recorder timedOut = new Recorder();
            dispatcher.enqueue("slow", request, timedOut);
            timedOut.await();
            assertEquals(Arrays.asList("start", "error", "finish"), timedOut.events);
            assertTrue(timedOut.error instanceof SocketTimeoutException);

            // the request was marked sent on its way out, so it is not sent again
            Recorder again = new Recorder();
            // No await is needed: the error and finish callbacks arrive before enqueue returns,
            // and onStart is not called.
            dispatcher.enqueue("slow", request, again);
            assertEquals(Arrays.asList("error", "finish"), again.events);
            assertTrue(again.error instanceof AssertionError);
            // The dispatcher is shut down before the socket closes at the end of the try block.
            dispatcher.shutdown();
        }
    }
}
