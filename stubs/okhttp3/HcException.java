package okhttp3;

/**
 * Stand-in for the header exceptions of the app maker's OkHttp fork, which throws them from
 * Request.Builder for an illegal header name or value. Stock OkHttp throws a plain
 * IllegalArgumentException there instead, so with it these types are never raised.
 */
public final class HcException {

    private HcException() {
    }

    public static class HeaderNameIllegalException extends IllegalArgumentException {
        public HeaderNameIllegalException(String message) {
            super(message);
        }
    }

    public static class HeaderValueIllegalException extends IllegalArgumentException {
        public HeaderValueIllegalException(String message) {
            super(message);
        }
    }
}
