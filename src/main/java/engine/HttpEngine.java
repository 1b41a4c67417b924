package engine;

import java.util.HashMap;

import request.HttpRequest;

/**
 * Sends {@link HttpRequest}s and reports each result to a {@link ResultListener}.
 */
public interface HttpEngine {
    /**
     * The default host, used for requests that carry no base URL.
     */
    String getTag();

    int getStatus();

    void setStatus(int status);

    /**
     * The default headers sent with every request.
     */
    HashMap getHeaders();

    /**
     * Sends the request and reports its stages to the callback; requestId names the request.
     */
    void enqueue(String requestId, HttpRequest request, ResultListener callback);

    void shutdown();
}
