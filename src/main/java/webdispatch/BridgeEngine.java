package webdispatch;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bridge.JsBridgeMessage;
import app.jsbridge.BridgeCommand;
import app.jsbridge.CallResult;
import app.webrefresh.WebErrorHandler;
import app.webrefresh.WebRequestHandler;
import bridge.BridgeResult;

/**
 * Runs the web bridge of one page. Calls the page makes (JSON text from JsQueueThread) are parsed
 * into JsBridgeMessages and handed to the event listeners; answered messages (from
 * MessageDispatchThread) become a script calling the page's callback, handed to the result
 * callbacks, which evaluate it in the web view. Both happen on the main thread. Until start(), and
 * while paused, they are held in order and run on start() or resume().
 */
public final class BridgeEngine {

    /**
     * Copy-on-write lets the main thread iterate while listeners are added from other threads.
     */
    public final CopyOnWriteArrayList<WebRequestHandler> eventListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<WebErrorHandler> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Guarded by the engine's monitor. post adds to it while not started or paused, and flush
     * empties it in order.
     */
    public final ArrayList<Runnable> held = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean started;
    public boolean paused;

    public void addEventListener(WebRequestHandler listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    public void addCallback(WebErrorHandler callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public synchronized void start() {
        started = true;
        flush();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        flush();
    }

    /**
     * Drops the listeners, the callbacks and whatever is held; the engine then waits for start()
     * again.
     */
    public synchronized void release() {
        started = false;
        paused = false;
        held.clear();
        // Drops the tasks already posted to the main thread that have not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        eventListeners.clear();
        callbacks.clear();
    }

    /**
     * A call from the page. Text that is not JSON is dropped, as it names no callback to answer.
     * A known command goes to every event listener through onEvent, with the command's string; an
     * unknown one is answered at once with the Failed result.
     */
    public void onCall(String json) {
        final JsBridgeMessage message;
        try {
            message = new JsBridgeMessage(json);
        } catch (JSONException e) {
            return;
        }
        // An unknown command still gets an answer. It goes through onResult and so through post,
        // which means it is held until start() like anything else.
        if (message.getApiType() == BridgeCommand.Unknown) {
            message.setStatus(CallResult.Failed);
            onResult(message);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (WebRequestHandler listener : eventListeners) {
                    listener.onEvent(message, message.getApiType().command);
                }
            }
        });
    }

    /**
     * An answered message: its callback is called in the page with
     * {"code":…,"message":…,"data":{…}}. A message without a callback name needs no answer.
     */
    public void onResult(final JsBridgeMessage message) {
        final String script = buildScript(message);
        // No callback name, or the answer could not be built: nothing is posted.
        if (script == null) {
            return;
        }
        final BridgeResult result = new BridgeResult(message);
        post(new Runnable() {
            @Override
            public void run() {
                for (WebErrorHandler callback : callbacks) {
                    callback.onResult(result, script);
                }
            }
        });
    }

    public static String buildScript(JsBridgeMessage message) {
        String callbackName = message.getCallbackName();
        if (callbackName == null || callbackName.length() == 0) {
            return null;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", message.getStatusCode());
            answer.put("message", message.getStatusMessage());
            JSONObject data = message.getResponseData();
            answer.put("data", data != null ? data : new JSONObject());
        } catch (JSONException e) {
            return null;
        }
        // For a callback named "done" this gives done({"code":…,"message":…,"data":{}}) when there
        // is no response data.
        return callbackName + "(" + answer + ")";
    }

    /**
     * Synchronized with start, pause and resume, so a task cannot be added to held after flush has
     * emptied it.
     */
    public synchronized void post(Runnable task) {
        if (started && !paused) {
            mainHandler.post(task);
        } else {
            held.add(task);
        }
    }

    /**
     * Only called from the synchronized start and resume, which is how held is guarded here.
     * Posting in list order keeps the page's order.
     */
    public void flush() {
        if (!started || paused) {
            return;
        }
        for (Runnable task : held) {
            mainHandler.post(task);
        }
        held.clear();
    }
}
