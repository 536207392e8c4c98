// Stand-in for Google Mobile Ads' interstitial load callback (obfuscated x.d): a(l) failed, b(c_2)
// loaded.
package com.google.android.gms.ads.x;

import com.google.android.gms.ads.l;

public abstract class d {
    public abstract void a(l loadAdError);

    public abstract void b(c_2 interstitialAd);
}
