/*
 * Declares the steps of one HTTP exchange over an OkHttp RealConnection: writing request headers,
 * creating a request body sink, flushing and finishing the request, reading response headers,
 * opening the body source and cancelling.
 */
package http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public interface HttpCall {

    void writeRequestHeaders(Request request);

    void flushRequest();

    Response.Builder readResponseHeaders(boolean expectContinue);

    void cancel();

    RealConnection connection();

    Source openResponseBody(Response response);

    long responseContentLength(Response response);

    void finishRequest();

    Sink createRequestBody(Request request, long contentLength);
}
