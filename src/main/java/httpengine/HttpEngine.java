package httpengine;

import java.util.HashMap;

import app.http.BackendHosts;
import engine.ResultListener;
import fh.ResponseHandler;
import request.HttpRequest;

/**
 * The API client's engine: sends requests through an {@link engine.HttpEngine} (the OkHttp
 * dispatcher) and hands each result to a {@link ResponseHandler}.
 */
public final class HttpEngine {
    public final engine.HttpEngine dispatcher;

    public HttpEngine(engine.HttpEngine dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The default host, used for requests that carry no base URL (through the backend setting,
     * see BackendHosts).
     */
    public String getHost() {
        // Resolved on every call, so a change of backend setting applies to the next request.
        return BackendHosts.resolve(dispatcher.getTag());
    }

    /**
     * The signing id in force (0, or a status code in [100014, 100018)).
     */
    public int getDefaultId() {
        return dispatcher.getStatus();
    }

    /**
     * Takes the status code of a response; the dispatcher keeps only the signing codes.
     */
    public void notifyCode(int code) {
        // Every code is passed on; the dispatcher decides which to keep.
        dispatcher.setStatus(code);
    }

    public HashMap getHeaders() {
        return dispatcher.getHeaders();
    }

    public void execute(String requestId, HttpRequest request, final ResponseHandler handler) {
        // Each dispatcher callback maps onto one handler stage, so the handler sees start, one
        // outcome and finish.
        dispatcher.enqueue(requestId, request, new ResultListener() {
            @Override
            public void onStart() {
                handler.sendStart();
            }

            @Override
            public void onSuccess(int statusCode, HashMap headers, byte[] body) {
                handler.handleResponse(statusCode, headers, body);
            }

            @Override
            public void onError(int statusCode, HashMap headers, byte[] body, Throwable error) {
                handler.sendFailure(statusCode, headers, body, error);
            }

            @Override
            public void onCancel() {
                // A cancel reaches the handler as a failure with status 0 and an IOException
                // "Canceled"; the handler has no separate cancel stage.
                handler.sendFailure(0, null, null, new java.io.IOException("Canceled"));
            }

            @Override
            public void onBlocked(int type) {
                // The block type goes out as the status code.
                handler.sendFailureStatus(type);
            }

            @Override
            public void onRedirected(int type, String location) {
                // The redirect type goes out as the status code and the location as the message.
                handler.sendFailureMessage(type, location);
            }

            @Override
            public void onFinish() {
                // By the ResultListener order, this does not follow a block or a redirect.
                handler.sendFinish();
            }
        });
    }

    public void shutdown() {
        dispatcher.shutdown();
    }
}
