package engine;

import java.util.HashMap;

/**
 * Receives the outcome of one request sent by an {@link HttpEngine}: onStart first, then one of
 * onSuccess, onError, onCancel, onBlocked or onRedirected, and onFinish after success, error or
 * cancel.
 */
public interface ResultListener {
    void onStart();

    void onSuccess(int statusCode, HashMap headers, byte[] body);

    void onError(int statusCode, HashMap headers, byte[] body, Throwable error);

    void onCancel();

    /**
     * onBlocked and onRedirected end a request without onFinish, by the order above.
     */
    void onBlocked(int type);

    void onRedirected(int type, String location);

    void onFinish();
}
