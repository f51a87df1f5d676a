/*
 * Callback that completes a zbi operation with the status the remote service delivers to Y9.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

final class zbh extends zba {
    public final zbi a;
    public zbh(zbi operation) {
        super();
        this.a = operation;
    }
    public final void Y9(Status status) {
        this.a.setResult(status);
    }
}
