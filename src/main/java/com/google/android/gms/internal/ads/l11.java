/*
 * Supplies a z01 by casting the held provider to d11 and returning its a() result; both methods
 * return that same call.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements wq3 {
    private final g11 a;
    private final jr3<c11> b;

    public l11(g11 factory, jr3<c11> provider) {
        this.a = factory;
        this.b = provider;
    }

    @Override
    public final Object a() {
        return ((d11) this.b).a();
    }

    public final z01 b() {
        return ((d11) this.b).a();
    }
}
