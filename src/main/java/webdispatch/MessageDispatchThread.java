/*
 * A daemon thread that takes answered bridge messages off a blocking queue in arrival order and
 * passes each one to the engine's onResult.
 */
package webdispatch;

import java.util.concurrent.LinkedBlockingQueue;

import app.bridge.JsBridgeMessage;

/**
 * Drains the answered messages queued by WebSessionController.enqueueTask into the engine, which
 * sends each back to the page, until quit().
 */
public final class MessageDispatchThread extends Thread {
    public final BridgeEngine engine;
    public final LinkedBlockingQueue<JsBridgeMessage> queue;
    public volatile boolean quit;

    public MessageDispatchThread(BridgeEngine engine, LinkedBlockingQueue<JsBridgeMessage> queue) {
        super("MessageDispatchThread");
        setDaemon(true);
        this.engine = engine;
        this.queue = queue;
    }

    public void quit() {
        // The flag is set before the interrupt, so a take() woken by the interrupt sees quit at
        // the loop check and the thread ends.
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            JsBridgeMessage message;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit set just goes back to waiting.
                continue;
            }
            engine.onResult(message);
        }
    }
}
