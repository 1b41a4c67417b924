/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth is not used: it brings
 * play-services-auth-base, whose internal parcel classes the app's auth.service creators cannot
 * construct). No service is called. The sign-in screen's result Intent carries the account in the
 * extras "email" and "idToken": getSignedInAccountFromIntent makes the account from them and keeps
 * it as the last signed-in account (in memory, until GoogleSignInClient.signOut), or fails with
 * ApiException 12501 (sign-in cancelled) when the result carries neither.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data.getStringExtra("email");
        String idToken = data.getStringExtra("idToken");
        if (email == null && idToken == null) {
            return Tasks.forException(
                    new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, idToken);
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }

    /**
     * The context is ignored; the SDK reads the account stored on the device, surviving restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
