// Stand-in for Google Mobile Ads' interstitial ad (obfuscated x.c_2): a load delivers an ad, and
// showing it calls the dismissed callback, both on the main looper.
package com.google.android.gms.ads.x;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.k;

public class c_2 {
    private k callback;

    private c_2() {
    }

    public static void e(Context context, String adUnitId, a_2 request, d loadCallback) {
        // Every load succeeds, so loadCallback.a is never called, whereas a real load can fail.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new c_2()));
    }

    public void c(boolean immersive) {
    }

    public void b(k callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.b();
            }
        });
    }
}
