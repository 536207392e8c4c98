// Stand-in for Google Mobile Ads' native ad (obfuscated nativead.b_2): a fixed test ad; price,
// store and advertiser are null so the hide branches run.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class b_2 {
    public interface c_2 {
        void a(b_2 nativeAd);
    }

    public static class Image {
        private final Drawable drawable = new ColorDrawable(Color.GREEN);

        public Drawable a() {
            return drawable;
        }
    }

    private final MediaContent media = new MediaContent();
    private final Image icon = new Image();

    public String e() {
        return "Test Ad";
    }

    public MediaContent g() {
        return media;
    }

    public String c() {
        return "A native ad stand-in.";
    }

    public String d() {
        return "Install";
    }

    public Image f() {
        return icon;
    }

    public String h() {
        return null;
    }

    public String j() {
        return null;
    }

    public Double i() {
        return 4.5;
    }

    public String b() {
        return null;
    }

    public void a() {
    }
}
