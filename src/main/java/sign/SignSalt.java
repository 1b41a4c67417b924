package sign;

/**
 * The salt appended to the request-signing string (see RequestBuilder2.sign).
 */
public final class SignSalt {
    /**
     * Changing it changes every request signature made with it.
     */
    private static final String SALT = "readit-request-sign";

    private SignSalt() {
    }

    public static String get() {
        return SALT;
    }
}
