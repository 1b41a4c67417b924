/*
 * Stand-in for an internal parcel of the Google sign-in service (play-services-auth-base's zzax,
 * not used, see com.google.android.gms.auth.api.signin.GoogleSignIn): an account name, as
 * auth.service.AccountInfoCreator reads it from a parcel.
 */
package com.google.android.gms.internal.auth;

public final class zzax {
    public final int versionCode;
    public final String accountName;

    public zzax(int versionCode, String accountName) {
        this.versionCode = versionCode;
        this.accountName = accountName;
    }
}
