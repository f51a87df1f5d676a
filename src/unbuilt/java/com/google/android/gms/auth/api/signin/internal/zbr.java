/*
 * Binder interface for the three sign-in callbacks that zbq dispatches to: o4 receives an account
 * together with a status, while Y9 and y9 each receive only a status.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface zbr extends IInterface {
    void Y9(Status status);

    void o4(GoogleSignInAccount googleSignInAccount, Status status);

    void y9(Status status);
}
