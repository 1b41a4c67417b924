/*
 * Stand-in for the options of Google Play services' Auth proxy API (play-services-auth-base is not
 * used, see GoogleSignIn): the options argument auth.service.AuthServiceClient is built with. The
 * app calls no member of it.
 */
package com.google.android.gms.auth.api;

public class AuthProxyOptions {
}
