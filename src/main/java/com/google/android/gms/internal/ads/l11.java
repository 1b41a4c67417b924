/*
 * Stateless shared instance whose a(obj) returns its argument cast to d_2, so a non-null argument
 * of another type throws ClassCastException.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements lg3 {
    public static final l11 a = new l11();

    @Override
    public final com.google.common.util.concurrent.d_2 a(Object obj) {
        return (com.google.common.util.concurrent.d_2) obj;
    }
}
