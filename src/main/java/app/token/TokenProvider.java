package app.token;

/**
 * Source of a token string.
 */
public interface TokenProvider {

    /**
     * Provides the token
     * @return the token
     */
    String getToken();

}
