package ih;

/**
 * Checks used while building and delivering HTTP requests.
 */
public final class HttpRequestBuilder {

    private HttpRequestBuilder() {
    }

    /**
     * Throws an AssertionError with the message when the condition does not hold.
     */
    public static void ensure(boolean condition, String message) {
        if (!condition) {
            // AssertionError is an Error, so catch (Exception) blocks do not stop it.
            throw new AssertionError(message);
        }
    }
}
