// Stand-in for Google Mobile Ads' ad listener (obfuscated c_2): o(l) is a failed load.
package com.google.android.gms.ads;

public abstract class c_2 {
    public void o(l loadAdError) {
    }
}
