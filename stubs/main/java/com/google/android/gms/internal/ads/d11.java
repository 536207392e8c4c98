// Stand-in for an ad SDK internal type that l11.java names.
package com.google.android.gms.internal.ads;

public abstract class d11 implements jr3<c11> {
    public abstract z01 a();
}
