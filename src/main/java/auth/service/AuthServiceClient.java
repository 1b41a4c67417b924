/*
 * Connects to the Google Play services auth service through the GmsClient base class. The
 * constructor passes its context, looper, settings and callbacks to the base class. The overrides
 * supply the service descriptor, start action and minimum service version, require an account, and
 * provide an extras bundle. When a binder arrives, createServiceInterface turns it into an
 * AuthServiceProxy.
 */
package auth.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class AuthServiceClient extends GmsClient {
    /**
     * Created empty once and returned as the same object by getGetServiceRequestExtraArgs, so
     * entries put into it are what that method supplies.
     */
    public final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings, AuthProxyOptions clientCallbacks, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
        this.extras = new Bundle();
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final boolean requiresAccount() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final boolean requiresSignIn() {
        // True only when both an account name and at least one required scope are present. An
        // empty name or an empty scope set gives false.
        boolean hasScopes = false;
        ClientSettings clientSettings = this.getClientSettings();
        if (!TextUtils.isEmpty(clientSettings.getAccountName()) && !clientSettings.getRequiredScopes().isEmpty()) {
            hasScopes = true;
        }

        return hasScopes;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder that lives in this process may already hold an AuthServiceProxy, which is then
        // reused; any other binder is wrapped in a new proxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        return localInterface instanceof AuthServiceProxy ? (AuthServiceProxy) localInterface : new AuthServiceProxy(binder);
    }

    @Override
    public final Bundle getGetServiceRequestExtraArgs() {
        return this.extras;
    }
}
