// Stand-in for an ad SDK internal type that ll1.java names.
package com.google.android.gms.internal.ads;

public abstract class zl1 implements jr3<yl1> {
    public abstract yl1 a();
}
