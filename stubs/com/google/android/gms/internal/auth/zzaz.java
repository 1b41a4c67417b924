/*
 * Stand-in for an internal parcel of the Google sign-in service (play-services-auth-base's zzaz,
 * not used, see com.google.android.gms.auth.api.signin.GoogleSignIn): a key with its bytes, as
 * auth.service.ByteInfoCreator reads it from a parcel.
 */
package com.google.android.gms.internal.auth;

public final class zzaz {
    public final int versionCode;
    public final String key;
    public final byte[] value;

    public zzaz(int versionCode, String key, byte[] value) {
        this.versionCode = versionCode;
        this.key = key;
        this.value = value;
    }
}
