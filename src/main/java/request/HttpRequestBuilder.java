/*
 * Collects request parts in a chained Builder and turns them into an HttpRequest for GET or an
 * HttpBodyRequest for every other method. Each setter returns the same builder, and build may
 * follow any subset of them.
 */
package request;

import java.util.HashMap;

import method.HttpMethod;

/**
 * Builds the {@link HttpRequest} the engine sends: a plain request for GET, a body request (form
 * parameters) for the other methods.
 */
public final class HttpRequestBuilder {
    private HttpRequestBuilder() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String baseUrl;
        private String url;
        /**
         * GET unless method is called; a null method yields a body request that isValid reports as
         * invalid.
         */
        private HttpMethod method = HttpMethod.GET;
        /**
         * The same map goes into every request this builder builds, so headers added after build
         * appear in those requests too.
         */
        private final HashMap headers = new HashMap();
        private HashMap params;
        private boolean ignoreErrors;
        private boolean signed;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * A null map is skipped; entries replace earlier headers of the same name.
         */
        public Builder headers(HashMap more) {
            if (more != null) {
                headers.putAll(more);
            }
            return this;
        }

        public Builder params(HashMap params) {
            this.params = params;
            return this;
        }

        /**
         * Sends the request without the engine's default headers.
         */
        public Builder ignoreErrors(boolean ignoreErrors) {
            this.ignoreErrors = ignoreErrors;
            return this;
        }

        /**
         * URL-encodes the parameter values of a GET request.
         */
        public Builder signed(boolean signed) {
            this.signed = signed;
            return this;
        }

        /**
         * signed fills the encoded slot and ignoreErrors the skipHeaders slot; url becomes the
         * path.
         */
        public HttpRequest build() {
            if (method == HttpMethod.GET) {
                return new HttpRequest(method, baseUrl, url, headers, params, signed, ignoreErrors);
            }
            return new HttpBodyRequest(method, baseUrl, url, headers, params, signed, ignoreErrors);
        }
    }
}
