package bridge;

import app.bridge.JsBridgeMessage;

/**
 * The answer to one bridge call, handed to WebErrorHandler.onResult together with the script that
 * carries it back to the page.
 */
public final class BridgeResult {
    /**
     * The message answering the call, shared as is.
     */
    public final JsBridgeMessage message;

    public BridgeResult(JsBridgeMessage message) {
        this.message = message;
    }
}
