package analytics2;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.e2_2;

import fa.g9_2;

import java.util.List;
import java.util.Map;

/**
 * Adapts e2_2 to g9_2; each method forwards one call with its arguments unchanged.
 */
public final class MeasurementServiceWrapper implements g9_2 {

    /**
     * Not checked for null, so a null service fails on the first forwarded call.
     */
    public final e2_2 service;

    public MeasurementServiceWrapper(e2_2 service) {
        this.service = service;
    }

    @Override
    public final int a(String origin) {
        return this.service.a(origin);
    }

    @Override
    public final long u() {
        // Method names differ between the two interfaces, so each pairing here must be kept
        // exactly.
        return this.service.b();
    }

    @Override
    public final String v() {
        return this.service.H();
    }

    @Override
    public final String w() {
        return this.service.J();
    }

    @Override
    public final String B() {
        return this.service.I();
    }

    @Override
    public final String C() {
        return this.service.K();
    }

    @Override
    public final void o(Bundle bundle) {
        this.service.l(bundle);
    }

    @Override
    public final void c(String first, String second, Bundle bundle) {
        this.service.s(first, second, bundle);
    }

    @Override
    public final List d(String first, String second) {
        return this.service.h(first, second);
    }

    /**
     * Arguments, including the flag, pass through in the same order.
     */
    @Override
    public final Map f(String first, String second, boolean flag) {
        return this.service.i(first, second, flag);
    }

    @Override
    public final void g(String first, String second, Bundle bundle) {
        this.service.A(first, second, bundle);
    }

    @Override
    public final void e(String value) {
        this.service.C(value);
    }

    @Override
    public final void b(String value) {
        this.service.z(value);
    }
}
