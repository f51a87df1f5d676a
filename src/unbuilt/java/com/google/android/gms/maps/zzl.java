/*
 * Adapts a LocationSource.OnLocationChangedListener to the zzaj delegate. Each location update is
 * forwarded to a.i0, and a RemoteException from that call is rethrown as an unchecked
 * RuntimeRemoteException, so callers need not handle it.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

final class zzl implements LocationSource.OnLocationChangedListener {
    public final com.google.android.gms.maps.internal.zzaj a;

    public zzl(final com.google.android.gms.maps.internal.zzaj delegate) {
        this.a = delegate;
    }

    @Override
    public void onLocationChanged(final Location location) {
        try {
            this.a.i0(location);
        }
        catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
    }
}
