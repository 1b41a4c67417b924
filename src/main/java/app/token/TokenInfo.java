/*
 * Immutable holder of an instance id and a token; as a TokenProvider it returns the stored token
 * unchanged.
 */
package app.token;

public final class TokenInfo implements TokenProvider {
    public final String instanceId;
    public final String token;

    public TokenInfo(String instanceId, String token) {
        this.instanceId = instanceId;
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }
}
