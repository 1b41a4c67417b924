package http;

import connection.HttpConnection;
import net.HttpRequest;
import net.HttpResponse;
import streams.DataSink;
import streams.LogType;

/**
 * One exchange on an HTTP connection: write headers, optionally a body, flush, then read the
 * response.
 */
public interface HttpCall {

    void writeRequestHeaders(HttpRequest request);

    void flushRequest();

    /**
     * The expectContinue flag is passed when the request awaits a continue response before sending
     * the body.
     */
    HttpResponse.Builder readResponseHeaders(boolean expectContinue);

    void cancel();

    HttpConnection connection();

    LogType openResponseBody(HttpResponse response);

    long responseContentLength(HttpResponse response);

    void finishRequest();

    DataSink createRequestBody(HttpRequest request, long contentLength);
}
