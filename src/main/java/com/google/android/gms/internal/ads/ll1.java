/*
 * Wires a view to c and b. a(view) does nothing for null. Otherwise it hands view.V() to c.s0,
 * registers hl1 and il1 wrappers of the view and b itself on c with executor a, and passes the
 * view to b.i. It then routes the view's /trackActiveViewUnit and /untrackActiveViewUnit messages
 * to b.b and b.a.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;
import java.util.concurrent.Executor;

public final class ll1 {
    public final Executor a;
    public final zc1 c;
    public final ix0 b;

    public ll1(Executor executor, ix0 tracker, zc1 registry) {
        this.a = executor;
        this.c = registry;
        this.b = tracker;
    }

    public final void a(wm0 view) {
        if (view == null) {
            return;
        }
        this.c.s0(view.V());
        this.c.o0(new hl1(view), this.a);
        this.c.o0(new il1(view), this.a);
        this.c.o0(this.b, this.a);
        this.b.i(view);
        view.Y0("/trackActiveViewUnit", new oy() {
            @Override
            public final void a(Object obj, Map map) {
                ll1.this.b.b();
            }
        });
        view.Y0("/untrackActiveViewUnit", new oy() {
            @Override
            public final void a(Object obj, Map map) {
                ll1.this.b.a();
            }
        });
    }
}
