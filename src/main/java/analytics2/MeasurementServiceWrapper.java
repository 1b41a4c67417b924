/*
 * Lets a zzdv instance be used wherever a zzky is expected. The wrapper keeps no state besides the
 * wrapped service, so threading, blocking and failures all come from that service. Lists, maps and
 * objects it returns are handed back exactly as received.
 */
package analytics2;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdv;
import com.google.android.gms.measurement.internal.zzjg;
import com.google.android.gms.measurement.internal.zzjj;
import com.google.android.gms.measurement.internal.zzky;

import java.util.List;
import java.util.Map;

/**
 * Adapts zzdv to zzky; each method forwards one call with its arguments unchanged.
 */
public final class MeasurementServiceWrapper implements zzky {

    /**
     * This is the only delegate and is fixed at construction. The constructor does not check for
     * null, so with a null service every forwarded call throws NullPointerException.
     */
    public final zzdv service;

    public MeasurementServiceWrapper(zzdv service) {
        this.service = service;
    }

    @Override
    public final int zza(String origin) {
        return this.service.zza(origin);
    }

    @Override
    public final long zza() {
        return this.service.zza();
    }

    @Override
    public final String zzf() {
        return this.service.zzf();
    }

    @Override
    public final String zzg() {
        return this.service.zzg();
    }

    @Override
    public final String zzh() {
        return this.service.zzh();
    }

    @Override
    public final String zzi() {
        return this.service.zzi();
    }

    /**
     * Overloads differ only by parameter types. Each one maps to the service method with the same
     * name and signature, so a new zzky method needs a matching forwarder written the same way.
     */
    @Override
    public final void zza(Bundle bundle) {
        this.service.zza(bundle);
    }

    @Override
    public final void zza(String first, String second, Bundle bundle) {
        this.service.zza(first, second, bundle);
    }

    @Override
    public final List<Bundle> zza(String first, String second) {
        return this.service.zza(first, second);
    }

    @Override
    public final Map<String, Object> zza(String first, String second, boolean flag) {
        return this.service.zza(first, second, flag);
    }

    @Override
    public final void zzb(String first, String second, Bundle bundle) {
        this.service.zzb(first, second, bundle);
    }

    @Override
    public final void zzb(String value) {
        this.service.zzb(value);
    }

    @Override
    public final void zzc(String value) {
        this.service.zzc(value);
    }

    @Override
    public final Object zza(int type) {
        return this.service.zza(type);
    }

    @Override
    public final void zza(String first, String second, Bundle bundle, long timestamp) {
        this.service.zza(first, second, bundle, timestamp);
    }

    /**
     * zza and zzb both take a zzjj and go to the service's zza and zzb respectively; this class
     * keeps no record of listeners added or removed.
     */
    @Override
    public final void zza(zzjj listener) {
        this.service.zza(listener);
    }

    @Override
    public final void zza(zzjg interceptor) {
        this.service.zza(interceptor);
    }

    @Override
    public final void zzb(zzjj listener) {
        this.service.zzb(listener);
    }
}
