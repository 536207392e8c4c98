// Stand-in for Google Mobile Ads' ad request of banners and interstitials (obfuscated x.a_2) and
// its builder a_3.
package com.google.android.gms.ads.x;

public class a_2 {
    public static class a_3 {
        public a_2 c() {
            return new a_2();
        }
    }
}
