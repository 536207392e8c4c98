// Stand-in for Google Mobile Ads' full-screen callback of an interstitial (obfuscated k): b()
// dismissed.
package com.google.android.gms.ads;

public abstract class k {
    public void b() {
    }
}
