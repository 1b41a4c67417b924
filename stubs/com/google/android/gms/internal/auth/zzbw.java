/*
 * Stand-in for an internal parcel of the Google sign-in service (play-services-auth-base's zzbw,
 * not used, see com.google.android.gms.auth.api.signin.GoogleSignIn): a token, as
 * auth.service.TokenInfoCreator reads it from a parcel.
 */
package com.google.android.gms.internal.auth;

public final class zzbw {
    public final int versionCode;
    public final String token;

    public zzbw(int versionCode, String token) {
        this.versionCode = versionCode;
        this.token = token;
    }
}
