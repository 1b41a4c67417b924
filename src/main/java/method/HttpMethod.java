package method;

/**
 * The HTTP methods a request can be sent with; getName gives the method token put on the wire.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private final String name;

    HttpMethod(String name) {
        this.name = name;
    }

    /**
     * Returns the wire token, which equals name() for every constant.
     */
    public String getName() {
        return name;
    }
}
