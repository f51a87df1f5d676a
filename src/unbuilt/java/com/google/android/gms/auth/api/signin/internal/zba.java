/*
 * Base callback whose three handlers each throw UnsupportedOperationException. Subclasses override
 * only the handler for their own request, so any other callback fails at once.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class zba extends zbq {
    public void Y9(Status status) {
        throw new UnsupportedOperationException();
    }
    public void o4(GoogleSignInAccount googleSignInAccount, Status status) {
        throw new UnsupportedOperationException();
    }
    public void y9(Status status) {
        throw new UnsupportedOperationException();
    }
}
