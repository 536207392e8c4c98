// Stand-in for Google Mobile Ads' load error (obfuscated l): c() is its message.
package com.google.android.gms.ads;

public class l {
    private final String message;

    public l(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
