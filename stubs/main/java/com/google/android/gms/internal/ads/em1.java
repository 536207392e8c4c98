// Stand-in for an ad SDK internal type that ll1.java names.
package com.google.android.gms.internal.ads;

public abstract class em1 implements jr3<dm1> {
    public abstract dm1 a();
}
