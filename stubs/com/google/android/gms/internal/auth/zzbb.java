/*
 * Stand-in for an internal parcel of the Google sign-in service (play-services-auth-base's zzbb,
 * not used, see com.google.android.gms.auth.api.signin.GoogleSignIn): a package with its PendingIntent, as
 * auth.service.IntentInfoCreator reads it from a parcel.
 */
package com.google.android.gms.internal.auth;

import android.app.PendingIntent;

public final class zzbb {
    public final int versionCode;
    public final String packageName;
    public final PendingIntent intent;

    public zzbb(int versionCode, String packageName, PendingIntent intent) {
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.intent = intent;
    }
}
