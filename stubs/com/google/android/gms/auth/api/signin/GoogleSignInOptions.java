/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: what the app asks the sign-in for. The
 * stand-in keeps the values; the account it answers with is made from the sign-in result alone.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    private final String serverClientId;
    private final boolean idRequested;
    private final boolean emailRequested;

    GoogleSignInOptions(String serverClientId, boolean idRequested, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.idRequested = idRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean idRequested;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.idRequested = options.idRequested;
            this.emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * Writes the same field as requestIdToken, so a second, different id quietly replaces the
         * first; the library throws when it is given two different server client ids.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            this.idRequested = true;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idRequested, emailRequested);
        }
    }
}
