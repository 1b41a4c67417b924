/*
 * Declares a login session that can throw IOException on login and exposes an ApiClient, a token
 * and a TokenListener hook.
 */
package app.account;

import java.io.IOException;

import app.api.ApiClient;

public interface AccountSession {
    void login(String username, String password) throws IOException;

    ApiClient getApi();

    String getToken();

    void setListener(TokenListener listener);

    interface TokenListener {
        void onToken(String token);
    }
}
