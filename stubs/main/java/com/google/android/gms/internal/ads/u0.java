// Stand-in for an ad SDK internal type that l1.java names.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Future;

public abstract class u0 {
    public abstract Future<?> o();

    public abstract wj3 n();
}
