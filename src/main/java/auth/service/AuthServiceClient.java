package auth.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import authapi.ClientCallbacks;
import authapi.Scopes;
import client.BaseServiceClient;
import client.ClientSettings;
import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

public final class AuthServiceClient extends BaseServiceClient {
    public final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings, ClientCallbacks clientCallbacks, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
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
    public final boolean hasRequiredScopes() {
        boolean hasScopes = false;
        ClientSettings clientSettings = this.getClientSettings();
        if (!TextUtils.isEmpty(clientSettings.getAccountName()) && !clientSettings.getScopesFor(Scopes.REQUIRED).isEmpty()) {
            hasScopes = true;
        }

        return hasScopes;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        return localInterface instanceof AuthServiceProxy ? (AuthServiceProxy) localInterface : new AuthServiceProxy(binder);
    }

    @Override
    public final Bundle getExtrasBundle() {
        return this.extras;
    }
}
