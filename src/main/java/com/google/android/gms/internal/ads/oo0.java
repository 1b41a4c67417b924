/*
 * Callback interface of nineteen void methods, each taking a flag, int, float, update object or
 * zzce error. x takes two qq0 values and an int. Any implementer must supply all nineteen.
 */
package com.google.android.gms.internal.ads;

public interface oo0 {
    void B(int first, int second);

    void C(pj1 update);

    void D(a11 update, int value);

    void I(float value);

    void K(boolean flag, int value);

    void O(h30 item, int value);

    void Q(zzce error);

    void Y(me1 update);

    void a(boolean flag);

    void c(boolean flag);

    void e(ij0 update);

    void g(boolean flag);

    void h(int value);

    void j(int value);

    void k(h90 update);

    void o(nn0 update);

    void t(zzce error);

    void v(boolean flag, int value);

    void x(qq0 previous, qq0 current, int value);
}
