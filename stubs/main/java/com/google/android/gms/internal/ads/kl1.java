// Stand-in for an ad SDK internal type that ll1.java names.
package com.google.android.gms.internal.ads;

public final class kl1 {
    public kl1(q73 dependency, yl1 settings, dm1 storage) {
    }
}
