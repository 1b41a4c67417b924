package task;

import android.os.Handler;
import android.os.Looper;

import app.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands a request code and its arguments to a TaskCallback. The callback runs on a shared
 * background pool, is posted to the main thread (at once or after a delay), or runs right away on
 * the calling thread, depending on the method used. Work that must touch views is posted from a
 * background callback through a second task.
 */
public class DelayedTask implements Runnable {
    /**
     * Every background task shares this pool; idle threads are reused, so independent tasks may
     * run at the same time.
     */
    private static final ExecutorService backgroundPool = Executors.newCachedThreadPool(new NamedThreadFactory("DelayedTask"));
    /**
     * Bound to the main looper, so every post runs on the main thread, whatever thread calls it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int what;
    private final TaskCallback callback;
    private final Object[] args;

    /**
     * Lets Kotlin callers pass the callback as a trailing lambda; the callback gets no arguments.
     */
    public DelayedTask(int what, TaskCallback callback) {
        // Each task gets its own empty array, so the callback never sees null args from this
        // constructor.
        this(what, callback, new Object[0]);
    }

    /**
     * The arguments reach the callback in the order given; with none, it gets an empty array.
     */
    public DelayedTask(int what, TaskCallback callback, Object... args) {
        this.what = what;
        this.callback = callback;
        this.args = args;
    }

    /**
     * An exception thrown by the callback is not caught here; it reaches the thread it runs on.
     */
    @Override
    public void run() {
        // Runs on the pool, the main thread or the caller's thread, whichever the method used
        // picked.
        callback.onExecute(this, what, args);
    }

    // ---- background pool ----

    public void runInBackground() {
        // The cached pool makes a new thread whenever none is idle, so no fixed number limits how
        // many run at once.
        backgroundPool.execute(this);
    }

    public void start() {
        runInBackground();
    }

    public void execute() {
        runInBackground();
    }

    public void dispatch() {
        runInBackground();
    }

    public void runAsync() {
        runInBackground();
    }

    public void executeAsync() {
        runInBackground();
    }

    public void executeInBackground() {
        runInBackground();
    }

    // ---- main thread, as soon as the main looper gets to it ----

    public void runOnUiThread() {
        // Even when called on the main thread, this runs later, after the current message, not
        // inside this call.
        mainHandler.post(this);
    }

    public void post() {
        runOnUiThread();
    }

    public void postResult() {
        runOnUiThread();
    }

    public void postToMain() {
        runOnUiThread();
    }

    public void runOnMain() {
        runOnUiThread();
    }

    public void runOnMainThread() {
        runOnUiThread();
    }

    public void schedule() {
        runOnUiThread();
    }

    // ---- main thread, after the given number of milliseconds ----
    // A delayed task always fires on the main thread, start(long) included: what runs after a
    // delay updates views, adapters or dialogs.

    public void runOnMainDelayed(long delayMillis) {
        // The delay counts uptime, so it does not advance while the device sleeps. A delay of 0 or
        // less queues the task at once.
        mainHandler.postDelayed(this, delayMillis);
    }

    public void runDelayed(long delayMillis) {
        runOnMainDelayed(delayMillis);
    }

    public void postDelayed(long delayMillis) {
        runOnMainDelayed(delayMillis);
    }

    public void start(long delayMillis) {
        runOnMainDelayed(delayMillis);
    }

    public void startDelayed(long delayMillis) {
        runOnMainDelayed(delayMillis);
    }

    public void schedule(long delayMillis) {
        runOnMainDelayed(delayMillis);
    }

    public void executeDelayed(long delayMillis) {
        runOnMainDelayed(delayMillis);
    }

    // ---- right away, on the calling thread ----

    public void runNow() {
        // Synchronous: when this returns, the callback has finished or its exception has reached
        // the caller.
        run();
    }

    public void startNow() {
        runNow();
    }

    public void executeImmediately() {
        runNow();
    }
}
