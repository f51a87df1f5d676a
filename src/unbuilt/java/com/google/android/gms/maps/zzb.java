/*
 * Routes three marker callbacks to a MarkerManager: R0, d and I9 each wrap the raw marker delegate
 * in a new Marker and pass it to m, l and n respectively. A fresh Marker is built on every call
 * and none is cached.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;

final class zzb extends com.google.android.gms.maps.internal.zzaw {
    public final MarkerManager a;

    public zzb(MarkerManager markerManager) {
        this.a = markerManager;
    }

    @Override
    public void R0(com.google.android.gms.internal.maps.zzaj markerDelegate) {
        Marker marker = new Marker(markerDelegate);
        a.m(marker);
    }

    @Override
    public void d(com.google.android.gms.internal.maps.zzaj markerDelegate) {
        Marker marker = new Marker(markerDelegate);
        a.l(marker);
    }

    @Override
    public void I9(com.google.android.gms.internal.maps.zzaj markerDelegate) {
        Marker marker = new Marker(markerDelegate);
        a.n(marker);
    }
}
