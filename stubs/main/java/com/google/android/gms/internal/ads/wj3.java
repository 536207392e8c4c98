// Stand-in for an ad SDK internal type that l1.java names.
package com.google.android.gms.internal.ads;

public abstract class wj3 {
    public abstract byte[] O();
}
