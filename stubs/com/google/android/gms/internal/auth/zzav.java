/*
 * Stand-in for an internal parcel of the Google sign-in service (play-services-auth-base's zzav,
 * not used, see com.google.android.gms.auth.api.signin.GoogleSignIn): a session id with its service type, as
 * auth.service.SessionInfoCreator reads it from a parcel.
 */
package com.google.android.gms.internal.auth;

public final class zzav {
    public final int versionCode;
    public final String sessionId;
    public final int serviceType;

    public zzav(int versionCode, String sessionId, int serviceType) {
        this.versionCode = versionCode;
        this.sessionId = sessionId;
        this.serviceType = serviceType;
    }
}
