// Stand-in for Google Mobile Ads' banner view (obfuscated x.b_2): a loaded request is accepted
// and nothing is shown in it.
package com.google.android.gms.ads.x;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.g;

public class b_2 extends FrameLayout {
    public b_2(Context context) {
        super(context);
    }

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(g... sizes) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void e(a_2 request) {
    }

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }
}
