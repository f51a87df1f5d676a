/*
 * Supplies marker views on request: R0 and d each wrap the raw delegate in a new Marker and ask
 * the MarkerManager for a View through e and b respectively. They return that View inside an
 * ObjectWrapper without checking it.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;

final class zzf extends com.google.android.gms.maps.internal.zzh {
    public final MarkerManager a;

    public zzf(MarkerManager markerManager) {
        this.a = markerManager;
    }

    @Override
    public ObjectWrapper R0(final com.google.android.gms.internal.maps.zzaj markerDelegate) {
        final Marker marker = new Marker(markerDelegate);
        View view = this.a.e(marker);
        return new ObjectWrapper(view);
    }

    @Override
    public ObjectWrapper d(final com.google.android.gms.internal.maps.zzaj markerDelegate) {
        final Marker marker = new Marker(markerDelegate);
        View view = this.a.b(marker);
        return new ObjectWrapper(view);
    }
}
