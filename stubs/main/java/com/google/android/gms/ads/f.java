// Stand-in for Google Mobile Ads' ad request (obfuscated f, native ads) and its builder a_2.
package com.google.android.gms.ads;

public class f {
    public static class a_2 {
        public f c() {
            return new f();
        }
    }
}
