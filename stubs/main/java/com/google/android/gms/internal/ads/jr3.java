// Stand-in for an ad SDK internal type that l11.java and ll1.java names.
package com.google.android.gms.internal.ads;

public interface jr3<T> {
}
