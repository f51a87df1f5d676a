/*
 * Loader that starts sign-in on a set of GoogleApiClient objects and holds its background load
 * until they report back or five seconds pass. i() counts the clients whose maybeSignIn accepted
 * this listener and then waits for that many permits, and each onComplete releases one permit. e()
 * empties any leftover permits before calling k().
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class zbc extends AsyncTaskLoader implements SignInConnectionListener {
    public final Set l;
    public final Semaphore k = new Semaphore(0);

    public zbc(Context context, Set clients) {
        super(context);
        this.l = clients;
    }

    @Override
    public final void e() {
        // Without this, permits released during an earlier run would let the next wait return
        // before its own sign-ins finish.
        this.k.drainPermits();
        k();
    }

    @Override
    public final Object i() {
        int i = 0;
        for (GoogleApiClient client : (Set<GoogleApiClient>) this.l) {
            if (client.maybeSignIn(this)) {
                i++;
            }
        }
        // Waits up to five seconds for every started sign-in to complete.
        try {
            // If no client accepted the listener, i is 0 and the wait returns immediately.
            this.k.tryAcquire(i, 5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the thread can still see it.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public final void onComplete() {
        this.k.release();
    }
}
