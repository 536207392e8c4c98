// Stand-in for Google Mobile Ads' native ad loader (obfuscated e) and its builder a_2: each load
// delivers one native ad on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.b_2;

public class e {
    private final b_2.c_2 onLoaded;

    private e(b_2.c_2 onLoaded) {
        this.onLoaded = onLoaded;
    }

    public void a(f request) {
        // Every call posts a new fixed native ad and ignores the request; a real load may fail
        // instead.
        new Handler(Looper.getMainLooper()).post(() -> onLoaded.a(new b_2()));
    }

    public static class a_2 {
        private b_2.c_2 onLoaded;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 c(b_2.c_2 listener) {
            onLoaded = listener;
            return this;
        }

        public a_2 e(c_2 listener) {
            return this;
        }

        public e a() {
            return new e(onLoaded);
        }
    }
}
