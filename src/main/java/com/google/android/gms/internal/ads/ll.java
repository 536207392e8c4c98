/*
 * Tracks the latest display frame time for any number of observers and does all Choreographer work
 * on its own handler thread. The single shared instance queues message 0 in its constructor to
 * obtain that thread's Choreographer. The handler takes messages in order, so this happens before
 * any observer message from b or c. b and c raise and lower an observer count: the first observer
 * starts frame callbacks, and the last to leave stops them and clears the stored time.
 */
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;

final class ll implements Choreographer.FrameCallback, Handler.Callback {
    private static final ll c = new ll();
    private Choreographer h;
    public volatile long e;
    private final HandlerThread g = new HandlerThread("ChoreographerOwner:Handler");
    private final Handler f;
    private int i;

    private ll() {
        this.g.start();
        this.f = new Handler(this.g.getLooper(), this);
        this.f.sendEmptyMessage(0);
    }

    public static ll a() {
        return c;
    }

    public final void b() {
        this.f.sendEmptyMessage(1);
    }

    public final void c() {
        this.f.sendEmptyMessage(2);
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Volatile so readers on other threads see each new value; the callback is reposted every
        // 500 ms rather than on every frame.
        this.e = frameTimeNanos;
        this.h.postFrameCallbackDelayed(this, 500);
    }

    // 0: obtain the choreographer, 1: add a frame observer, 2: remove a frame observer
    @Override
    public final boolean handleMessage(Message message) {
        int what = message.what;
        if (what != 0) {
            if (what != 1) {
                if (what != 2) {
                    return false;
                }
                int remaining = this.i - 1;
                this.i = remaining;
                if (remaining == 0) {
                    this.h.removeFrameCallback(this);
                    this.e = 0;
                }
                return true;
            }
            this.i++;
            if (this.i == 1) {
                this.h.postFrameCallback(this);
            }
            return true;
        }
        this.h = Choreographer.getInstance();
        return true;
    }
}
