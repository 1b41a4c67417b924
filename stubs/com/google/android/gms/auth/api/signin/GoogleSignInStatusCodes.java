/*
 * Stand-in for Google Sign-In's status codes (play-services-auth is not used; see GoogleSignIn):
 * only the code that the app reads.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
