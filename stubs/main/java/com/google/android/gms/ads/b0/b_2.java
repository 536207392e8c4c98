// Stand-in for Google Mobile Ads' initialization status (obfuscated b0.b_2; no members are called).
package com.google.android.gms.ads.b0;

public class b_2 {
}
