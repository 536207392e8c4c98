// Stand-in for an ad SDK internal type that l11.java names.
package com.google.android.gms.internal.ads;

public final class z01 {
}
