package fh;

import java.util.HashMap;

/**
 * Receives the stages of one HTTP exchange from the client: start, the response (or a failure),
 * retries and finish.
 */
public interface ResponseHandler {
    void sendStart();

    /**
     * Gets the successful response; the send methods below carry failures.
     */
    void handleResponse(int statusCode, HashMap headers, byte[] body);

    void sendFailure(int statusCode, HashMap headers, byte[] body, Throwable throwable);

    /**
     * A failure known only by a code and a message, or, next, only a code.
     */
    void sendFailureMessage(int statusCode, String msg);

    void sendFailureStatus(int statusCode);

    void sendRetry();

    void sendFinish();
}
