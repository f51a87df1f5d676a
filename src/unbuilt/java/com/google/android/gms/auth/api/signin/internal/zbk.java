/*
 * Operation that sends remote call 103 to the sign-in service, carrying a zbj callback followed by
 * the client's field a. It completes with whatever Status that callback passes back.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbk extends zbl {
    public zbk(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }
    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // The cast assumes the client built for this API is a zbe; any other type throws
        // ClassCastException.
        zbe signInClient = (zbe) anyClient;
        com.google.android.gms.internal.auth_api.zba service = (zbs) signInClient.getService();
        zbj callback = new zbj(this);
        Parcel parcel = service.g();
        // Value is not used.
        int unused = com.google.android.gms.internal.auth_api.zbc.a;
        parcel.writeStrongBinder(callback);
        com.google.android.gms.internal.auth_api.zbc.c(parcel, signInClient.a);
        service.y0(103, parcel);
    }
    @Override
    public final Result createFailedResult(Status status) {
        // On failure the Status itself is the result, which has the same type the zbj callback
        // passes to setResult.
        return status;
    }
}
