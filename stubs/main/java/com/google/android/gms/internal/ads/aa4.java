// Stand-in for an ad SDK internal type that l1.java names.
package com.google.android.gms.internal.ads;

public abstract class aa4 extends ol3 {
}
