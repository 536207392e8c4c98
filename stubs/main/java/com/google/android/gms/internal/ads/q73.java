// Stand-in for an ad SDK internal type that ll1.java names.
package com.google.android.gms.internal.ads;

public final class q73 {
}
