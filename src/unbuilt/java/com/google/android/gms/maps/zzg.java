/*
 * Delivers location updates: Q unwraps the incoming IObjectWrapper with y0 and casts the result to
 * Location before calling the listener's a, so a non-Location payload fails at the cast.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.zzba;

final class zzg extends zzba {
    public final GoogleMap.OnMyLocationChangeListener a;

    public zzg(final GoogleMap.OnMyLocationChangeListener listener) {
        this.a = listener;
    }

    @Override
    public void Q(final IObjectWrapper objectWrapper) {
        this.a.a((Location)ObjectWrapper.y0(objectWrapper));
    }
}
