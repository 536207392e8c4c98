// Stand-in for Google Mobile Ads' FullScreenContentCallback of a rewarded ad: e() shown, b()
// dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void b() {
    }

    public void e() {
    }
}
