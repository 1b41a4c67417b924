/*
 * Stand-in for an internal parcel of the Google sign-in service (play-services-auth-base's zzaq,
 * not used, see com.google.android.gms.auth.api.signin.GoogleSignIn): a service id, as
 * auth.service.ServiceInfoCreator reads it from a parcel.
 */
package com.google.android.gms.internal.auth;

public final class zzaq {
    public final int versionCode;
    public final String serviceId;

    public zzaq(int versionCode, String serviceId) {
        this.versionCode = versionCode;
        this.serviceId = serviceId;
    }
}
