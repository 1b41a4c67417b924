/*
 * Checks the JavaScript bridge between a page and the app. A page's hc.call(json) becomes a
 * JsBridgeMessage that is delivered to a registered WebRequestHandler. The handler's answer is
 * queued on the WebSessionController's engine and evaluated in the page as a call to the page's
 * callback. Answers wait while the engine is not started or is paused and go out once it runs, and
 * release empties the callbacks and clears the queue thread. Further tests cover message parsing,
 * naming of answer fields, command lookup and decoding of the refresh prefix.
 */
package app.webrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.bridge.JsBridgeMessage;
import app.jsbridge.BridgeCommand;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /** A WebRequestHandler whose onEvent goes to the given consumer; the other callbacks do nothing. */
    static WebRequestHandler onEvent(Consumer<JsBridgeMessage> consumer) {
        // A dynamic proxy implements the whole interface with one lambda. onEvent goes to the
        // consumer, Object methods such as equals and hashCode are invoked on the consumer so the
        // handler can be stored and compared, and every other callback returns null.
        return (WebRequestHandler) Proxy.newProxyInstance(WebRequestHandler.class.getClassLoader(),
                new Class<?>[] {WebRequestHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEvent")) {
                        consumer.accept((JsBridgeMessage) args[0]);
                    }
                    return method.getDeclaringClass() == Object.class ? method.invoke(consumer, args) : null;
                });
    }

    /** Runs the main looper until the web view has evaluated a script or 5 s have passed. */
    static String awaitScript(WebView webView) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit. Each round runs the main looper first, because
        // answers can be posted to it from another thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null) {
                return script;
            }
            Thread.sleep(10);
        }
        return null;
    }

    static WebView pageWith(WebSessionController controller) {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The bridge is registered under the name hc, the object the page's script calls.
        webView.addJavascriptInterface(controller.getJsBridge(), "hc");
        // Every script the engine produces is evaluated in this web view; the result argument goes
        // unused.
        controller.addCallback((result, script) -> webView.evaluateJavascript(script, null));
        return webView;
    }

    /** What the page's script does: hc.call(json). */
    static void pageCalls(WebView webView, String json) {
        ((WebNavigationEvent) shadowOf(webView).getJavascriptInterface("hc")).call(json);
    }

    @Test
    public void aPageCallReachesItsHandlerAndTheAnswerIsEvaluatedInThePage() throws Exception {
        WebSessionController controller = WebSessionController.create();
        List<JsBridgeMessage> handled = new ArrayList<>();
        controller.addEventListener(onEvent(message -> {
            handled.add(message);
            // The handler answers and must enqueue the message itself. The command names the
            // answer field, so 1700000000 is sent as serverTime.
            message.succeedWithParams(1700000000L);
            controller.enqueueTask(message);
        }));
        WebView webView = pageWith(controller);
        // Started after the listener and callback are in place, so the first answer has somewhere
        // to go.
        controller.startEngine();

        pageCalls(webView, "{\"api\":\"com.novelit.serverTime\",\"callback\":\"onTime\",\"data\":{\"zone\":8}}");

        String script = awaitScript(webView);
        assertEquals(BridgeCommand.ServerTime, handled.get(0).getApiType());
        assertEquals(8, handled.get(0).getData().optInt("zone"));
        // Success is code 0 with an empty message, wrapped in the callback the page named.
        assertEquals("onTime({\"code\":0,\"message\":\"\",\"data\":{\"serverTime\":1700000000}})", script);
        controller.release();
    }

    @Test
    public void anUnknownCommandIsAnsweredWithTheFailedResultWithoutReachingTheHandler() throws Exception {
        WebSessionController controller = WebSessionController.create();
        List<JsBridgeMessage> handled = new ArrayList<>();
        controller.addEventListener(onEvent(handled::add));
        WebView webView = pageWith(controller);
        controller.startEngine();

        // Command names are case-sensitive, so SetTitle matches no command.
        pageCalls(webView, "{\"api\":\"com.novelit.SetTitle\",\"callback\":\"cb\"}");

        // Strips the cb( and ) wrapper to parse the JSON answer.
        JSONObject answer = new JSONObject(awaitScript(webView).replaceFirst("^cb\\((.*)\\)$", "$1"));
        assertEquals(1, answer.getInt("code"));
        // A failed answer has code 1, the fixed failure message and empty data, and the handler is
        // not called.
        assertEquals("失败", answer.getString("message"));
        assertEquals(0, answer.getJSONObject("data").length());
        assertTrue(handled.isEmpty());
        controller.release();
    }

    @Test
    public void theRefreshPrefixIsStrippedAndItsPayloadDecoded() {
        WebSessionController controller = WebSessionController.create();
        String url = "https://h5.example.com/pay?id=7";
        String encoded = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The refresh prefix matches in any case, and the text after it is Base64-decoded. A
        // string without the prefix comes back unchanged.
        assertEquals(url, controller.decodeMessage("com.michong.h5.web.refresh:" + encoded));
        assertEquals(url, controller.decodeMessage("COM.MICHONG.H5.WEB.REFRESH:" + encoded));
        assertEquals("https://h5.example.com/", controller.decodeMessage("https://h5.example.com/"));
    }

    @Test
    public void answersWaitUntilTheEngineRunsAndWhileItIsPaused() throws Exception {
        WebSessionController controller = WebSessionController.create();
        WebView webView = pageWith(controller);
        // An answered message built by hand, so the engine can be driven without a handler.
        JsBridgeMessage message = new JsBridgeMessage("{\"api\":\"com.novelit.getToken\",\"callback\":\"cb\"}");
        message.succeedWithParams("t0k");

        // onResult before startEngine only queues the answer: idling the looper evaluates nothing
        // until the engine starts.
        controller.engine.onResult(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        controller.startEngine();
        assertEquals("cb({\"code\":0,\"message\":\"\",\"data\":{\"token\":\"t0k\"}})", awaitScript(webView));

        // A second page adds another callback. While the engine is paused the answer is held, and
        // resumeEngine delivers it.
        WebView second = pageWith(controller);
        controller.pauseEngine();
        controller.engine.onResult(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second).getLastEvaluatedJavascript());
        controller.resumeEngine();
        assertEquals("cb({\"code\":0,\"message\":\"\",\"data\":{\"token\":\"t0k\"}})", awaitScript(second));

        controller.release();
        // After release no callbacks remain and the queue thread is cleared.
        assertTrue(controller.engine.callbacks.isEmpty());
        assertNull(controller.queueThread);
    }

    @Test
    public void aMessageWithoutCallbackOrWithBadJsonGetsNoAnswer() throws Exception {
        JsBridgeMessage silent = new JsBridgeMessage("{\"api\":\"com.novelit.finish\"}");
        // Without a callback field the name is empty and the data is an empty object. buildScript
        // then returns null, so no script reaches the page.
        assertEquals("", silent.getCallbackName());
        assertEquals(0, silent.getData().length());
        assertNull(webdispatch.BridgeEngine.buildScript(silent));
        try {
            // Text that is not JSON makes the constructor throw JSONException.
            new JsBridgeMessage("hc.call(not json)");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void paramsAreNamedByTheCommandsAnswerFields() throws Exception {
        JsBridgeMessage user = new JsBridgeMessage("{\"api\":\"com.novelit.userInformation\",\"callback\":\"cb\"}");
        // Params are named in order by the command's answer fields: username first, userId sixth.
        // A seventh value beyond the named fields is stored under the empty key.
        user.succeedWithParams("Mia", "https://img/1.png", 2, "TW", 30, "u9", "extra");
        JSONObject data = user.getResponseData();
        assertEquals("Mia", data.getString("username"));
        assertEquals("u9", data.getString("userId"));
        assertEquals("extra", data.getString(""));
        // succeedWithParams sets the status code to 0.
        assertEquals(0, user.getStatusCode());

        assertSame(BridgeCommand.Pay, BridgeCommand.fromName("com.novelit.pay"));
        // fromName matches the exact string given, so com.novelit.payFinsh gives payFinish. A
        // different case or an empty string gives Unknown.
        assertSame(BridgeCommand.payFinish, BridgeCommand.fromName("com.novelit.payFinsh"));
        assertSame(BridgeCommand.Unknown, BridgeCommand.fromName("com.novelit.Pay"));
        assertSame(BridgeCommand.Unknown, BridgeCommand.fromName(""));
    }
}
