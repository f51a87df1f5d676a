/*
 * Callback for a sign-in request. When the remote side reports an account and a status, a non-null
 * account is passed to the shared zbn storage's c method, and then the pending zbg operation
 * receives a GoogleSignInResult holding both values.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

final class zbf extends zba {
    public final zbg a;
    public final Context b;
    public zbf(zbg signInOperation, Context context) {
        super();
        this.a = signInOperation;
        this.b = context;
    }
    public final void o4(GoogleSignInAccount googleSignInAccount, Status status) {
        if (googleSignInAccount != null) {
            // The storage is reached through the sign-in client's context.
            zbn instance = zbn.a(this.b);
            // Locking the shared zbn keeps this write from overlapping its synchronized clear in
            // b().
            synchronized (instance) {
                instance.a.c(googleSignInAccount,null);

            }
        }
        // This also runs when the account is null, so the operation always completes with the
        // reported status.
        this.a.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }
}
