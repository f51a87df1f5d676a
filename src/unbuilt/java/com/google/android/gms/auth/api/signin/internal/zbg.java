/*
 * Pending sign-in operation that sends remote call 101 with a zbf callback, which later completes
 * it. doExecute takes a parcel from the service, writes the callback binder and then a zero int,
 * and sends the parcel. A failed run produces a GoogleSignInResult with no account.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbg extends zbl {
    @Override
    public final Result createFailedResult(Status status) {
        return new GoogleSignInResult(null, status);
    }
    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        com.google.android.gms.internal.auth_api.zba service = (zbs) ((zbe) anyClient).getService();
        zbf callback = new zbf(this, ((zbe) anyClient).getContext());
        Parcel parcel = service.g();
        // Value is not used.
        int unused = com.google.android.gms.internal.auth_api.zbc.a;
        parcel.writeStrongBinder(callback);
        parcel.writeInt(0);
        service.y0(101, parcel);
    }

    protected zbg() {
        // Null is passed in place of a GoogleApiClient.
        super(null);
    }
}
