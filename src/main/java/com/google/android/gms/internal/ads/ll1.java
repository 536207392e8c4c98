/*
 * Builds a kl1 from the static q73 in mm0.a and the values of the settings and storage providers,
 * cast to their concrete zl1 and em1 types.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements wq3<kl1> {
    private final jr3<q73> a;
    private final jr3<yl1> b;
    private final jr3<dm1> c;

    public ll1(jr3<q73> dependencyProvider, jr3<yl1> settingsProvider, jr3<dm1> storageProvider) {
        this.a = dependencyProvider;
        this.b = settingsProvider;
        this.c = storageProvider;
    }

    @Override
    public final kl1 a() {
        q73 dependency = mm0.a;
        er3.b(dependency);
        yl1 settings = ((zl1) this.b).a();
        return new kl1(dependency, settings, ((em1) this.c).a());
    }
}
