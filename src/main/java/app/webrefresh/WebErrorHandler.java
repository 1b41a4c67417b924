/*
 * Result callback passed by WebSessionController.addCallback on to its BridgeEngine.
 */
package app.webrefresh;

import bridge.BridgeResult;

public interface WebErrorHandler {
    public abstract void onResult(BridgeResult result, String s);
}
