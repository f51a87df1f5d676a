/*
 * Callback that completes a zbk operation with the status the remote service delivers to y9.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

final class zbj extends zba {
    public final zbk a;
    public zbj(zbk operation) {
        super();
        this.a = operation;
    }
    public final void y9(Status status) {
        this.a.setResult(status);
    }
}
