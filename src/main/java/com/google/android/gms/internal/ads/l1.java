/*
 * Loads serialized bytes into a shared target once a task's prerequisite is done: call first waits
 * on the task's optional future, then feeds the bytes of the task's source, if any, to the
 * target's n method.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class l1 implements Callable {

    private final u0 a;

    private final aa4 b;

    public l1(u0 task, aa4 target) {
        this.a = task;
        this.b = target;
    }

    @Override
    public final Object call() throws InterruptedException, ExecutionException {
        if (this.a.o() != null) {
            this.a.o().get();
        }
        wj3 source = this.a.n();
        if (source != null) {
            try {
                // Locking on the target stops callers that share it from writing at the same time;
                // parse failures and null pointers are dropped, and call returns null in every
                // case.
                synchronized (this.b) {
                    ol3 target = this.b;
                    byte[] bytes = source.O();
                    el3 registry = el3.a();
                    target.n(bytes, 0, bytes.length, registry);
                }
            } catch (em3 | NullPointerException unused) {
            }
        }
        return null;
    }
}
