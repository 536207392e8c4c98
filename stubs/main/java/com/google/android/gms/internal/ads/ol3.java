// Stand-in for an ad SDK internal type that l1.java names.
package com.google.android.gms.internal.ads;

public abstract class ol3 {
    public abstract void n(byte[] bytes, int offset, int length, el3 registry) throws em3;
}
