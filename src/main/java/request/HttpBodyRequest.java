package request;

import java.util.HashMap;

import method.HttpMethod;

/**
 * A request whose parameters travel as a form body rather than in the query string (for every
 * method but GET).
 */
public class HttpBodyRequest extends HttpRequest {

    /**
     * Adds no fields or behaviour; being this type is what marks it as a body request.
     */
    public HttpBodyRequest(HttpMethod method, String baseUrl, String path, HashMap headers, HashMap params,
                           boolean encoded, boolean skipHeaders) {
        super(method, baseUrl, path, headers, params, encoded, skipHeaders);
    }
}
