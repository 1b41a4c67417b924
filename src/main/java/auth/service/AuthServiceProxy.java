/*
 * Wraps a binder as an IInterface tied to the auth service descriptor, adding no call methods.
 */
package auth.service;

import android.os.IBinder;
import android.os.IInterface;

public final class AuthServiceProxy extends AbstractBinderProxy implements IInterface {
    public AuthServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
