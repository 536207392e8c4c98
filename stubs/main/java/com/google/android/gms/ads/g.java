// Stand-in for Google Mobile Ads' ad size (obfuscated g): a(Context, width) an adaptive banner
// size.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private g() {
    }

    public static g a(Context context, int width) {
        return new g();
    }
}
