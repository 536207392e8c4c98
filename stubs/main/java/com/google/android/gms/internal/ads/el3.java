// Stand-in for an ad SDK internal type that l1.java names.
package com.google.android.gms.internal.ads;

public final class el3 {
    private static final el3 INSTANCE = new el3();

    public static el3 a() {
        return INSTANCE;
    }
}
