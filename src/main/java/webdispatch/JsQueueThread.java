package webdispatch;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drains the calls the page queued through WebNavigationEvent.call into the engine, one at a
 * time, until quit().
 */
public final class JsQueueThread extends Thread {
    public final BridgeEngine engine;
    public final LinkedBlockingQueue<String> queue;
    public volatile boolean quit;

    public JsQueueThread(BridgeEngine engine, LinkedBlockingQueue<String> queue) {
        super("JsQueueThread");
        // As a daemon thread it does not keep the process alive.
        setDaemon(true);
        this.engine = engine;
        this.queue = queue;
    }

    public void quit() {
        quit = true;
        // The interrupt wakes a take() that is waiting. An interrupt without quit set is ignored,
        // and the loop waits again.
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            String call;
            try {
                call = queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            // Only parses on this thread; the listeners run on the main thread.
            engine.onCall(call);
        }
    }
}
