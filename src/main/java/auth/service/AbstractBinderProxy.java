/*
 * Holds a binder and its interface descriptor for a proxy and hands back that binder from
 * asBinder, which subclasses cannot override.
 */
package auth.service;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AbstractBinderProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public AbstractBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
